/*
 * Shows the kernel's background transfer tasks in three tabs (queued, done/cancelled, errors) and
 * lets the user reorder, cancel, resend or delete the checked ones. In onPostCreate the screen
 * registers itself as the task-op notify object. Each onTaskStateChanged call posts a MSG_REFRESH
 * message to NotifyHandler, so refreshList runs on the UI thread, rebuilds the three lists under
 * the task-op lock and hands them to addToList. The listtask field tracks the ListView of the
 * selected tab. onClick reads the checked rows from it and takes each task ID from the first line
 * of the row text. The notify object registered before this screen is chained on every
 * notification and put back when the screen goes away.
 */
package bpower.mobile.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import bpower.mobile.client.R;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskNotify;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.util.ArrayList;

/*
 * 后台传输任务管理界面
 *----------------------------------------------------------------------*/
public class AndroidBGTaskMan 
  extends BPowerRPCTabActivity 
  implements BPowerBGTaskNotify, TabHost.OnTabChangeListener, View.OnClickListener
{
  /**
   * The what code of the message that onTaskStateChanged posts and NotifyHandler turns into a
   * refreshList call; arg1 carries the old state and obj the task, which may be null.
   */
  public static final int MSG_REFRESH        = 100;
  
  protected BPowerKernel m_cKernel;
  /**
   * Built in onPostCreate before this screen is registered as notify object, so it already exists
   * when onTaskStateChanged first runs.
   */
  protected NotifyHandler m_cNotifyHandler;
  /**
   * The notify object that was registered before this screen. It is chained in onTaskStateChanged
   * and put back in finish(), or in onDestroy() when the screen goes without finish().
   */
  private BPowerBGTaskNotify m_iOldNotify;
    
  private TabHost tabHost;
  /**
   * The ListView of the selected tab; onClick reads checked positions from it, so it must follow
   * every tab switch made through onTabChanged.
   */
  private ListView listtask=null;
  
  /**
   * A layout without the given button is skipped instead of failing on a null view.
   */
  private void setButtonClickThis(int nID)
  {
    Button btn = (Button)findViewById(nID);
    if (btn != null) btn.setOnClickListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    PublicTools.setActivityLayout(this, R.layout.c911_mantask, "后台传输任务管理");
    findViewById(R.id.c911_paiduizhong).setVisibility(View.VISIBLE);
    findViewById(R.id.c911_cuowu).setVisibility(View.VISIBLE);
    findViewById(R.id.c911_yiwancheng).setVisibility(View.VISIBLE);
    
    // Tab order fixes the indices that refreshList passes to setCurrentTab: 0 is the queue, 1
    // done/cancelled, 2 errors, the same numbers addToList uses for its lists.
    tabHost = getTabHost();
    tabHost.addTab(tabHost.newTabSpec("c911_paiduizhong")
        .setIndicator("排队中")
        .setContent(R.id.c911_paiduizhong));
    
    tabHost.addTab(tabHost.newTabSpec("c911_yiwancheng")
        .setIndicator("完成/取消")
        .setContent(R.id.c911_yiwancheng));
    
    tabHost.addTab(tabHost.newTabSpec("c911_cuowu")
        .setIndicator("错误")
        .setContent(R.id.c911_cuowu));
    
    tabHost.setOnTabChangedListener(this);
    PublicTools.setTabTextSize(this, 20.0F);
    
    m_cKernel = ClientKernel.getKernel();
    // The first tab added is the one shown at start, so the queue list is the first target of the
    // buttons.
    listtask = (ListView) findViewById(R.id.c911_lv_paiduizhong);
   
    //进入客户端先把后台计数设置一下
    //后台传输处于暂停状态时询问用户是否继续
    if (m_cKernel != null){
      m_cKernel.setBGTaskCountdown(0);
      if (m_cKernel.getBackgroundTaskPaused()) {
        final BPowerMsgBoxResult innerClass = new BPowerMsgBoxResult()
        {
          @Override
          public boolean onMsgBoxResult(int nID, int nResult)
          {
            // Only a Yes answer resumes transfer; the countdown is reset to 0 again, as on entry.
            if (BPowerAndroidMsgBox.IDYES == nResult){
              m_cKernel.setBackgroundTaskPaused(false);
              m_cKernel.setBGTaskCountdown(0);
            }
            return true;
          }
        };
        new BPowerAndroidMsgBox(this,
          "后台传输已被暂停, 是否取消暂停, 继续传输?",
          "询问",
          52,
          0,
          innerClass).show();
      }
    }
    
    setButtonClickThis(R.id.c911_zhiding1);
    setButtonClickThis(R.id.c911_zhidi1);
    setButtonClickThis(R.id.c911_quxiao1);
    
    setButtonClickThis(R.id.c911_shanchu2);
    setButtonClickThis(R.id.c911_chongfa2);
    setButtonClickThis(R.id.c911_quxiao3);
    setButtonClickThis(R.id.c911_chongfa3);
}

  /**
   * Points listtask at the ListView of the newly selected tab; a tab id not listed here leaves it
   * unchanged.
   */
  public void onTabChanged(String tabId) 
  {
    if ("c911_paiduizhong".equals(tabId)){
        listtask = (ListView) findViewById(R.id.c911_lv_paiduizhong);
    }
    else if (("c911_cuowu".equals(tabId))){
        listtask = (ListView) findViewById(R.id.c911_lv_cuowu);
    }
    else if (("c911_yiwancheng".equals(tabId))){
        listtask = (ListView) findViewById(R.id.c911_lv_yiwancheng);
    }
  }
	
  @Override
  public void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    // The handler must exist before registering, because the kernel may notify right away; the
    // direct onTaskStateChanged(null, 0) call then fills all three lists without switching tab,
    // since with a null task nTab stays -1.
    m_cNotifyHandler = new NotifyHandler();
    if (m_cKernel != null){
      BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
      // The value returned by setNotifyObject is kept so later notifications can be chained to it
      // and it can be restored on exit.
      m_iOldNotify = cOp.setNotifyObject(this);
      onTaskStateChanged(null, 0);
    }
  }

  @Override
  public void finish()
  {
    if (m_cKernel != null){
      BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
      // Restoring here stops the kernel from notifying a screen that is closing; onDestroy covers
      // the case where finish() is not called.
      cOp.setNotifyObject(m_iOldNotify);
    }
    super.finish();
  }

  @Override
  protected void onDestroy()
  {
    // Destroyed without finish(), e.g. to be built again after a rotation: the previous notify
    // object is put back all the same, so the kernel does not keep this dead screen.
    if (m_cKernel != null && !isFinishing())
      m_cKernel.getTaskOp().setNotifyObject(m_iOldNotify);
    super.onDestroy();
  }

  /**
   * Only posts a message instead of touching views, so the kernel may call it from any thread; the
   * old notify object is called directly on the calling thread.
   */
  public void onTaskStateChanged(BPowerBGTask cTask, int nOldState)
  {
    Message cMsg = Message.obtain();
    cMsg.what = MSG_REFRESH;
    cMsg.arg1 = nOldState;
    cMsg.obj = cTask;
    m_cNotifyHandler.sendMessage(cMsg);
    if (m_iOldNotify != null) m_iOldNotify.onTaskStateChanged(cTask, nOldState);
  } 

  /**
   * Formats each task as multi-line text whose first line is the task ID, which onClick relies on
   * to find the task again. nType 0 fills the queue list, 1 the done list, 2 the error list, and
   * any other value does nothing.
   */
  public void addToList(int nType, ArrayList<BPowerBGTask> cList,
      boolean bSwitchTab) 
  {
    int nCnt = cList.size();
    String[] Values = new String[nCnt];
    String sDisplay;

    switch (nType){
    case 0:
      ListView lv = (ListView) findViewById(R.id.c911_lv_paiduizhong);
      for (int i = 0; i < nCnt; i++) {
        BPowerBGTask cTask = cList.get(i);
        String sPercent;
        {
          // The percentage appears only while a transfer is in progress: 45 gives " 45%", while 0
          // or 100 give an empty suffix.
          int nPercent = cTask.getPercent();
          if (nPercent > 0 && nPercent < 100)
            sPercent = String.format(" %d%%", nPercent);
          else
            sPercent = "";
        }
        // The size is shown in K as (bytes + 511) / 1024, so 1536 bytes shows 1K and 1537 shows
        // 2K; the time line shows month-day hour:minute of the add time.
        sDisplay = String
            .format(
                "%1$s\n标题: %2$s\n时间: %3$tm-%3$td %3$tH:%3$tM\n状态: %4$s(%5$dK)%6$s",
                cTask.getID(), cTask.getTitle(),
                new java.util.Date(cTask.getAddTime()),
                BPowerBGTask.getStateString(cTask.getState()),
                (cTask.getTotalSize(-1,false) + 511) / 1024, sPercent);
        Values[i] = sDisplay;
      }
      loadListViewArray(lv, Values);
      break;
    case 1:
      lv = (ListView) findViewById(R.id.c911_lv_yiwancheng);
      for (int i = 0; i < nCnt; i++) {
        BPowerBGTask cTask = cList.get(i);
        // The done list shows the done time instead of the add time, and no percentage.
        sDisplay = String
            .format(
                "%1$s\n标题: %2$s\n完成时间: %3$tm-%3$td %3$tH:%3$tM\n状态: %4$s(%5$dK)",
                cTask.getID(), cTask.getTitle(), new java.util.Date(cTask
                    .getDoneTime()), BPowerBGTask.getStateString(cTask
                    .getState()), (cTask.getTotalSize(-1,false) + 511) / 1024);
        Values[i] = sDisplay;
      }
      loadListViewArray(lv, Values);
      break;
    case 2:
      lv = (ListView) findViewById(R.id.c911_lv_cuowu);
      for (int i = 0; i < nCnt; i++) {
        BPowerBGTask cTask = cList.get(i);
        // The error list puts the task's error text where the other lists show the state name.
        sDisplay = String
            .format(
                "%1$s\n标题: %2$s\n出错时间: %3$tm-%3$td %3$tH:%3$tM\n错误: %4$s(%5$dK)",
                cTask.getID(), cTask.getTitle(), new java.util.Date(cTask
                    .getDoneTime()), cTask.getError(), (cTask
                    .getTotalSize(-1,false) + 511) / 1024);
        Values[i] = sDisplay;
      }
      loadListViewArray(lv, Values);
      break;
    }
  }

  /**
   * Swaps in the new adapter only when the strings differ from the current ones in count or
   * content. An unchanged list keeps its adapter, and with it the rows the user has checked, since
   * setting an adapter clears the checks.
   */
  private void loadListViewArray(ListView lv, String[] list)
  {
    ArrayAdapter<String> aaData = new ArrayAdapter<String>(this,
        R.layout.c911_tab_view_item, list);

    ListAdapter cAda = lv.getAdapter();
    boolean bChg = true;
    if (cAda != null) {
      int n = cAda.getCount();
      if (n == aaData.getCount()) {
        bChg = false;
        for (int i = 0; i < n; i++) {
          Object cObj1 = cAda.getItem(i);
          Object cObj2 = aaData.getItem(i);
          if (!cObj1.equals(cObj2)) {
            bChg = true;
            break;
          }
        }
      }
    }

    // 如果有改变则显示新的
    if (bChg) {
      lv.setAdapter(aaData);
      // The choice mode is set again after each new adapter so rows can be checked for the button
      // actions.
      lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
  }

  /**
   * 刷新传输任务列表
   * 
   * @param cTask
   *          添加或状态改变的任务
   * @param nOldState
   */
  public void refreshList(BPowerBGTask cTask, int nOldState)
  {
    if (m_cKernel == null) return;
        
    boolean bStateChanged = true; 
    if (cTask != null){
      //如果仅仅是百分比改变,则不切换TAB页.
      bStateChanged = (cTask.getState() != nOldState);
      // States -2 and -1 raise a message with the task's error on every notification for such a
      // task, whatever bStateChanged is.
      switch (cTask.getState()){
        case -2:
        case -1:
          m_cKernel.getMobile().showMessage("后台传输任务错误", cTask.getError(),
            37);
          break;
      }
    }
    
    BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
    ArrayList<BPowerBGTask> cList0 = new ArrayList<BPowerBGTask>();
    ArrayList<BPowerBGTask> cList1 = new ArrayList<BPowerBGTask>();
    ArrayList<BPowerBGTask> cList2 = new ArrayList<BPowerBGTask>();
    // Stays -1 unless cTask is found among the visible tasks; it then holds the index of the tab
    // whose list contains it.
    int nTab = -1;
    // The tasks are read under the task-op lock so the count and the tasks agree during the scan;
    // unlock sits after the try, so it also runs when the scan throws.
    cOp.lock();
    try{
      for (int i = 0; i < cOp.getTaskCount(); i++){
        BPowerBGTask cTask1 = cOp.getTask(i);
        //那些隐藏任务不显示
        if ((cTask1.getFlags() & 1) != 0) continue;
        switch (cTask1.getState()){
          case -2:
          case -1:
            //错误任务展现在列表靠前的位置
            cList2.add(0, cTask1);
            if (cTask1 == cTask) nTab = 2;
            break;
          case 3:
          case 4:
          case 5:
            // Done tasks are also added at the front, so the error and done lists show the reverse
            // of task-op order, while the queue list keeps task-op order.
            cList1.add(0, cTask1);
            if (cTask1 == cTask) nTab = 1;
            break;
          default:
            {
              cList0.add(cTask1);
              if (cTask1 == cTask) nTab = 0;
            }
        }
      }//end for
    }catch(Exception e){
    }
    cOp.unlock();
    
    // All three lists are rebuilt each time; loadListViewArray skips any whose text has not
    // changed.
    addToList(1, cList1, bStateChanged);
    addToList(2, cList2, bStateChanged);
    addToList(0, cList0, bStateChanged);
    
    //任务状态变化时要显示变化
    if (nTab >= 0 && bStateChanged){
      // Switching tab fires onTabChanged, which moves listtask to that tab's list; the countdown
      // is also reset to 0.
      tabHost.setCurrentTab(nTab);
      m_cKernel.setBGTaskCountdown(0);
    }
  }
  
  /**
   * The ID and the message are joined without a separator, so ID T1 with 移动失败! gives T1移动失败!. The
   * result is shown as a long toast and written to the client log.
   */
  private void showError(String sID, String sError)
  {
    StringBuilder sMsg = new StringBuilder();
    sMsg.append(sID);
    sMsg.append(sError);
    Toast.makeText(this, sMsg.toString(), Toast.LENGTH_LONG).show();
    ClientConst.logMsg(sMsg.toString());
  }
  
  /**
   * Every action works on the rows checked in the current tab's list and takes each task ID from
   * the first line of the row text. Moves run at once. Cancel, resend and delete first ask for
   * confirmation.
   */
  public void onClick(View v)
  {
    int nVID = v.getId();

    if (m_cKernel == null) return;
    
    BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
    int nChecked;
    SparseBooleanArray bba; 
    // size() counts stored entries, unchecked ones included, so this guard passes when every entry
    // has been unchecked; the loops below then skip every entry.
    bba = listtask.getCheckedItemPositions();
    nChecked = bba.size();
    //选择的记录是个稀疏数组
    if (nChecked <= 0) {
      Toast.makeText(this, "没有选中记录", Toast.LENGTH_LONG).show();
      return;
    }
    
    switch (nVID){
    case R.id.c911_zhiding1:
      {
        for (int i = 0; i < nChecked; i++){
          //取消勾选的记录也留在数组中
          if (!bba.valueAt(i)) continue;
          // keyAt gives the row position, and getItemAtPosition returns the row string built by
          // addToList.
          int index = bba.keyAt(i);
          Object obj = listtask.getItemAtPosition(index);
          obj = (String) obj;
          // The text before the first newline is the task ID.
          String id = ((String) obj).split("\n")[0];

          // The other move button makes the same call with -1 instead of 1; success resets the
          // countdown to 0, and a failure is reported through showError with the task ID.
          if (!cOp.moveToTop(id, 1))
            showError(id, "移动失败!");
          else
            m_cKernel.setBGTaskCountdown(0);
        }
      }
      break;
    case R.id.c911_zhidi1:
      {
        for (int i = 0; i < nChecked; i++){
          if (!bba.valueAt(i)) continue;
          int index = bba.keyAt(i);
          Object obj = listtask.getItemAtPosition(index);
          obj = (String) obj;
          String id = ((String) obj).split("\n")[0];

          if (!cOp.moveToTop(id, -1))
            showError(id, "移动失败!");
          else
            m_cKernel.setBGTaskCountdown(0);
        }
      }
      break;

    case R.id.c911_quxiao1:
    case R.id.c911_quxiao3:
      {
        // The checked rows are read again inside the callback, so they are the ones checked when
        // the answer arrives, not when the button was pressed; both branches return true.
        final BPowerMsgBoxResult innerClass = new BPowerMsgBoxResult()
        {
          @Override
          public boolean onMsgBoxResult(int nID, int nResult)
          {
            if (BPowerAndroidMsgBox.IDYES == nResult){
              BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
              SparseBooleanArray bba = listtask.getCheckedItemPositions();
              int nChecked = bba.size();
              for (int i = 0; i < nChecked; i++){
                if (!bba.valueAt(i)) continue;
                int index = bba.keyAt(i);
                Object obj = listtask.getItemAtPosition(index);
                String id = ((String) obj).split("\n")[0];
                // State 3 is one of the states refreshList puts in the done/cancelled list.
                if (!cOp.changeTaskState(id, 3, true))
                  showError(id, "取消失败!");
              }
              return true;
            }
            return true;
          }
        };
        new BPowerAndroidMsgBox(this,
          "确认取消所选任务?",
          "询问",
          36,
          0,
          innerClass).show();
      }
      break;
    case R.id.c911_chongfa2:
    case R.id.c911_chongfa3:
      {
        final BPowerMsgBoxResult innerClass = new BPowerMsgBoxResult()
        {
          @Override
          public boolean onMsgBoxResult(int nID, int nResult)
          {
            if (BPowerAndroidMsgBox.IDYES == nResult){
              BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
              SparseBooleanArray bba = listtask.getCheckedItemPositions();
              int nChecked = bba.size();
              for (int i = 0; i < nChecked; i++){
                if (!bba.valueAt(i)) continue;
                int index = bba.keyAt(i);
                Object obj = listtask.getItemAtPosition(index);
                String[] arydata = ((String) obj).split("\n");
                String id = arydata[0];

                // State 1 is not an error or done state, so a resent task moves back to the queue
                // list; success also resets the countdown.
                if (!cOp.changeTaskState(id, 1, true))
                  showError(id, "重发失败!");
                else
                  m_cKernel.setBGTaskCountdown(0);
              }
              return true;

            }
            return true;
          }
        };
        new BPowerAndroidMsgBox(this,
          "确认重发所选任务?",
          "询问",
          36,
          0,
          innerClass).show();
      }
      break;

    case R.id.c911_shanchu2:
      {
        final BPowerMsgBoxResult innerClass = new BPowerMsgBoxResult()
        {
          @Override
          public boolean onMsgBoxResult(int nID, int nResult)
          {
            if (BPowerAndroidMsgBox.IDYES == nResult){
              BPowerBGTaskOp cOp = m_cKernel.getTaskOp();
              SparseBooleanArray bba = listtask.getCheckedItemPositions();
              int nChecked = bba.size();
              for (int i = 0; i < nChecked; i++){
                if (!bba.valueAt(i)) continue;
                int index = bba.keyAt(i);
                Object obj = listtask.getItemAtPosition(index);
                String id = ((String) obj).split("\n")[0];
                // Delete reports only failures; unlike resend, it does not reset the countdown.
                if (!cOp.deleteTask(id)) showError(id, "删除失败!");
              }
              return true;

            }
            return true;
          }
        };
        new BPowerAndroidMsgBox(this,
          "确认删除所选任务? 将无法恢复!",
          "询问",
          20,
          0,
          innerClass).show();
      }
      break;
    }
}

/**
 * The handler is created in onPostCreate on the UI thread, so the refreshes it runs happen on that
 * thread; messages with any other what code are ignored.
 */
class NotifyHandler extends Handler
{
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case MSG_REFRESH: 
      // obj is null for the first call from onPostCreate, which refreshList handles as a full
      // refresh without a tab change.
      refreshList((BPowerBGTask)msg.obj, msg.arg1);
      break;     
    }
  }  
}

}
