/*
 * Shows one assessment item at a time, taken from an InspectNode passed in the launching intent,
 * and lets the user fill it in and move between items. onCreate flattens the node's tables, groups
 * and items into contentitems, then contentUi builds the widgets for the item at index into lyt,
 * and bottomButton adds one button per configured command. onClick first evaluates the current
 * item's formula from the widgets on screen and stores the result in the element at pos. It then
 * dispatches on the button hint to prior, next, submit or back. back returns to the item list with
 * the same bundle keys plus the running sumcount.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xidea.el.Expression;
import org.xidea.el.ExpressionFactory;
import org.xidea.el.impl.ExpressionFactoryImpl;

public class C030_QualityInspectDetailUiActivity extends BPowerBaseActivity implements
		View.OnClickListener
{
	public static String TAG = "C030_QualityInspectDetailUiActivity";
	/**
	 * Supplies contentitems through its tables, groups and items, and the buttons through
	 * btngrops; back hands it on with any element values edited here.
	 */
	InspectNode inspectnode;
	/** 考评按钮组 */
	InspectButtonGrop insbtngrop;
	/**
	 * Compiles the formula1 text assembled in onClick into an expression that is evaluated with
	 * this activity bound as obj.
	 */
	private ExpressionFactory factory = ExpressionFactoryImpl.getInstance();;
	/** 内容项 */
	ArrayList<InspectItem> contentitems = new ArrayList<InspectItem>();
	/** 内容显示的"linLayout 以下第一号元素就被放在了这里" */
	LinearLayout				lyt;		 												
	/** 内容显示的"LinearLayout 以下元素放在了这里" */
	LinearLayout				elyt;
	/** 内容项的索引 */
	public int					index		= 0;												
	/**
	 * Position requested by the launcher; copied into index, which prior and next move afterwards.
	 */
	public int					curindex	= 0;
	String						qyid		= "";
	String						qyname		= "";
	String						m_skey		= "";
	String						workParamType = "";
	String input = "";
	String inputname = "";
	String planname = "";
	int sumcount = 0;
	String formula;
	String formula1;
	/**
	 * Text of the 公式1 total key; onClick replaces each occurrence of it in formula1 with carnum.
	 */
	String total ;
	String[] param;
	String[] paramName;
	String[] content;
	String[] title = null;
	String num = null;
	INIFile cIni;
	/**
	 * Index, within the shown item's elements, of the last input or select element without a show
	 * condition; contentUi resets it to 0 and onClick writes the computed score into that element.
	 */
	int pos = 0;
	/**
	 * Substituted in onClick for the total key's text inside a 公式1 formula.
	 */
	String carnum = "2105";
	String[] score;
	
	/**
	 * Static, so one grid is shared by every instance; it is passed to Constant.getCountInput for
	 * each count-input row.
	 */
	public static String[][]temp = new String[40][20];
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("C030_QualityInspectDetailUiActivity");
		// Without extras every field keeps its default and inspectnode stays null, so the else
		// branch below only shows a toast.
		Bundle bundle =  this.getIntent().getExtras();
		if(bundle != null)
		{
			inspectnode = bundle.getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);
			qyid = bundle.getString(Constant.BUNDLE_INUI_ID);
			m_skey = bundle.getString("关键值");
			qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);
			System.out.println("qyname is " + qyname);
			
			curindex = bundle.getInt(Constant.BUNDLE_INUI_POSITION);
			System.out.println("curindex is " + curindex);
			inputname = bundle.getString(Constant.BUNDLE_INUI_INPUT_NAME);
			System.out.println("inputname is " + inputname);
			planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);
			System.out.println("planname is " + planname);
			index = curindex;
			input = bundle.getString(Constant.BUNDLE_PLAN_INPUT_QUERY);
			System.out.println("input is " + input);
			workParamType = bundle.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS);
			System.out.println("workParamType is " + workParamType);
			sumcount = bundle.getInt("SUMCOUNT");
			
			
		}
		if (inspectnode != null)
		{			
			// Walks table, then group, then item, so contentitems keeps the node's document order,
			// and index and curindex count positions in this filtered list.
			ArrayList<InspectTable> altable = inspectnode.tables;
			for(int k=0;k<altable.size();k++)
			{
				InspectTable table = altable.get(k);
				
				ArrayList<InspectGrop> alInsGrops = table.grops;
				for(int i=0;i<alInsGrops.size();i++)
				{
					InspectGrop inGrop = alInsGrops.get(i);
					
					ArrayList<InspectItem>alinItems = inGrop.items;
					for(int j=0;j<alinItems.size();j++)
					{
						InspectItem inItem = alinItems.get(j);
						String itemname = inItem.name;
						System.out.println("inItem.name is " + inItem.name);
						
						// An item is kept when Constant.isClicked accepts its name or the name
						// starts with 签字 or 车辆信息; all others never reach the detail screen.
						if( Constant.isClicked(itemname)||itemname.startsWith("签字") || itemname.startsWith("车辆信息"))
						{
							
							System.out.println("itemname is " + itemname);
							contentitems.add(inItem);
						}
						
						
						
					}
					
				
				}
				
			}
			
			// The layout is set before the emptiness and range checks, so an early return still
			// shows the screen, but with no content and no buttons.
			PublicTools.setActivityLayout(this, R.layout.c030_qualityinspect_detailui, "考核内容");
			lyt = (LinearLayout)findViewById(R.id.c030_qintdui_content_lyt);
			
			if(contentitems.size() <= 0)
			{
				PublicTools.displayToast("没有考核数据！");
				Log.i(TAG, "没有考核数据！");
				return;
			}
			
			// For example, with 3 kept items a curindex of 3 is rejected here rather than failing
			// inside contentUi.
			if(contentitems.size() <= curindex)
			{
				String msg = "选择的考核项" +
				curindex +
				"超出范围！";
				PublicTools.displayToast(msg);
				Log.i(TAG, msg);
				return;
			}
			
			this.contentUi(this.contentitems, curindex);
			this.bottomButton();
			
			
			TextView tv = (TextView)findViewById(R.id.c030_qintdui_txt_lable);
			
			String name =ClientKernel.getKernel().getUserName();
			// The label shows the passed-in input name when it is non-empty, and otherwise the
			// logged-in user's name.
			if(inputname==null||inputname.equalsIgnoreCase(""))
			{
				
			}
			else
			{
				name = inputname;
			}
			String txt_lable = "专家:" + name;
			tv.setTextSize(20);
			tv.setText(txt_lable);
		}
		else
		{
			
			PublicTools.displayToast("没有模版相关数据！");
			Log.i(TAG, "没有模版相关数据！");
		}
		
		
		
	}
	
	
	
	
	/**构造 内容显示 控件*/
	public void contentUi(ArrayList<InspectItem> alItems,int index)
	{
		// A null list or an out-of-range index leaves the current views untouched.
		if(alItems == null || index < 0 || index >= alItems.size())
		{
			return;
		}
		// Clears the previous item's views and resets elyt and pos, so the radio listener and
		// onClick only see widgets built for this item.
		lyt.removeAllViews();
		elyt = null;
		pos = 0;
		InspectItem items = alItems.get(index);
		TextView itv = new TextView(this);
		itv.setTextSize(20);
		itv.setText(items.itemname + ":" + items.showname);
		itv.setTextColor(Color.WHITE);
		if(items.formula != null && !"".equals(items.formula))
		{
			this.formula = items.formula;
			// Spaces become newlines so INIFile reads each space-separated entry of the formula as
			// its own line.
			formula = formula.replace(" ", "\n");
			
			cIni = new INIFile("",new ByteArrayInputStream(formula.getBytes()),"");
			formula1 = cIni.readString("公式1", "formula");
			num = cIni.readString("公式1", "num");
			// Without a 公式1 num, the 选择 section is used, and its num falls back to 1 when missing
			// or not positive; for example num=0 yields one-slot title and content arrays.
			if(num == null || "".equals(num)){
				num = String.valueOf(cIni.readInteger("选择","num")>0?cIni.readInteger("选择","num"):1);
				title = new String[cIni.readInteger("选择","num")>0?cIni.readInteger("选择","num"):1];
				content = new String[cIni.readInteger("选择","num")>0?cIni.readInteger("选择","num"):1];
				for(int i= 0;i<(cIni.readInteger("选择","num")>0?cIni.readInteger("选择","num"):1);i++){
					title[i] = cIni.readString("选择","title" + (i + 1));
					content[i]= cIni.readString("选择","content" + (i + 1));
				}
			}else{
				// 公式1 mode: num sets how many title/param pairs are read, for example num=2 reads
				// title1, param1, title2 and param2.
				total = cIni.readString("公式1", "total");
                param = new String[Integer.parseInt(num)];
				paramName = new String[Integer.parseInt(num)];
			
				title = new String[Integer.parseInt(num)];
				for(int i= 0;i<Integer.parseInt(num);i++){
				 title[i] = cIni.readString("公式1", "title" + (i + 1));
				 paramName[i] = cIni.readString("公式1", "param" + (i + 1));
                 
				}
			}
			
		}
		
		LinearLayout.LayoutParams itvparam = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT);
		
		lyt.addView(itv, itvparam);
		
		ArrayList<InspectElement> elements = items.inspectelements;
		
		
		
		if(elements != null && elements.size() > 0)
		{			
			for(int i=0;i < elements.size();i++)
			{
				final InspectElement el = elements.get(i);
				
				if(el.control.equalsIgnoreCase("show"))
				{
					
					TextView tv = Constant.getCrlShow(this, el);
					
					lyt.addView(tv);
				}
				else if(el.control.equalsIgnoreCase("input")&&el.showcond == null)//考核项是输入框 且没有控制语句 （默认是显示的）
				{
					// Recorded so onClick stores the computed score into this element.
					pos = i;
					String gradeorgan = "";
					// The grade-organ element takes its label from the current plan's userType;
					// every other input uses its own element name.
					if(el.elementname.equalsIgnoreCase(Constant.BPOWER_INSPEC_GRADEORGAN))
					{
						PlanNode planNode = new PlanNode();
						PublicTools.getPlan(planNode);
						gradeorgan = planNode.userType;
						
					}
					else
					{
						gradeorgan = el.elementname;
					}
					if(items.formula != null && !"".equals(items.formula))
					{
						int l = 0;
						
							
						// One count-input row per formula parameter, each labelled with title[j]
						// and carrying paramName[j]; elyt ends up pointing at the last row built.
						for(int j = 0;j < Integer.parseInt(num);j++)
						{
							
							elyt = Constant.getCountInput(this, items, i,  title[j],paramName[j],j, l,temp,Integer.parseInt(num),"","");
							elyt.setVisibility(View.VISIBLE);
							lyt.addView(elyt);
						}
							
					}
					else
					{
						// Without a formula the element gets a single plain input row.
						elyt = Constant.getCrlInput(this, items, i, gradeorgan);
						elyt.setVisibility(View.VISIBLE);
						lyt.addView(elyt);
					}
					
					
				}
				else if(el.control.equalsIgnoreCase("input")&&el.showcond != null)//考核项是输入框  但是有控制语句  （默认是不显示的）
				{
					String gradeorgan = "";
					if(el.elementname.equalsIgnoreCase(Constant.BPOWER_INSPEC_GRADEORGAN))
					{
						PlanNode planNode = new PlanNode();
						PublicTools.getPlan(planNode);
						gradeorgan = planNode.userType;
						
					}
					else
					{
						gradeorgan = el.elementname;
					}
					// Built hidden and kept in elyt so that choosing 不合格 in a radio group can
					// reveal it.
					this.elyt = Constant.getCrlInput(this, items, i, gradeorgan);
					this.elyt.setVisibility(View.GONE);
					lyt.addView(elyt);
					
				}
				else if(el.control.equalsIgnoreCase("sum"))
				{
					// 求和项不生成控件
				}
				else if(el.control.equalsIgnoreCase("select")&&el.showcond == null)
				{
					pos = i;
					if(items.formula != null && !"".equals(items.formula))
					{
						{
							// One spinner row per 选择 title, so a num of 3 gives three spinners in
							// title order.
							for(int j = 0;j < Integer.parseInt(num);j++)
							{
								String en = title[j];
								String[] ss = new String[1];
								ss[0] = "";
								
								// Options come from content[j] split on ';'. The starting choice
								// is the j-th ';'-separated index in el.num, or 0 when it has none.
								ss = content[j].split(";");
								ArrayList<String> alss = new ArrayList<String>();
								int iv = 0;
								
								if(ss != null && ss.length > 0)
								{
									for(int k = 0;k < ss.length;k++)
									{
										System.out.println("ss[j] is " + ss[k]);
										alss.add(ss[k]);
									}
									{
										int v = 0;
										if(el.num != null && !"".equals(el.num))
										{
											String[] nums = el.num.split(";");
											v = j < nums.length ? Integer.parseInt(nums[j]) : 0;
										}
										
										iv = v;
									}
									
								}
								LinearLayout slyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
								
								lyt.addView(slyt);
								
								// The spinner is the row's second child, the same position onClick
								// inspects when it collects scores.
								final Spinner sp = (Spinner)slyt.getChildAt(1);
								final int spinnerIndex = j;
								
								sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
								{
									
									@Override
									public void onItemSelected(
										AdapterView<?> parent,
										View view,
										int position,
										long id)
									{
										TextView tv_handletype = (TextView) sp.getSelectedView();
										if (tv_handletype != null)
										{
											// This stores the chosen position, not its text, in
											// this spinner's own ';'-separated slot of el.num.
											// Text-based selects store the text in el.value
											// instead.
											String[] nums = (el.num == null ? "" : el.num).split(";");
											StringBuilder sNum = new StringBuilder();
											// Example: el.num "2;1", spinnerIndex 2 and position 3
											// loop over max(2,3)=3 slots and give "2;1;3"; an
											// empty el.num splits to one empty slot, so
											// spinnerIndex 0 with position 4 gives "4".
											for(int k = 0;k < Math.max(nums.length, spinnerIndex + 1);k++)
												sNum.append(k > 0 ? ";" : "").append(k == spinnerIndex ? String.valueOf(position) : k < nums.length && !"".equals(nums[k]) ? nums[k] : "0");
											el.num = sNum.toString();
										}
										
										Log.i("select","spinner resulut:" + el.value ); 
									}
									
									@Override
									public void onNothingSelected(AdapterView<?> parent)
									{
										
									}
								});
							}
						}
							
					}
					else
					{
						String en = el.elementname;
						String[] ss = new String[1];
						ss[0] = "";
						// Options come from el.ran only when it contains a comma; a single value
						// without a comma leaves one empty option.
						if(el.ran != null && el.ran.indexOf(",") != -1)
						{
							ss = el.ran.split(",");
						}
						ArrayList<String> alss = new ArrayList<String>();
						int iv = 0;
						
						if(ss != null && ss.length > 0)
						{
							for(int j = 0;j < ss.length;j++)
							{
								System.out.println("ss[j] is " + ss[j]);
								alss.add(ss[j]);
							}
							{
								String v = el.value;
								
								// iv is -1 when el.value is null or not among the options.
								iv = alss.indexOf(v);
							}
							
						}
						LinearLayout slyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
						
						lyt.addView(slyt);
						
						final Spinner sp = (Spinner)slyt.getChildAt(1);
						
						sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							
							@Override
							public void onItemSelected(
								AdapterView<?> parent,
								View view,
								int position,
								long id)
							{
								TextView tv_handletype = (TextView) sp.getSelectedView();
								if (tv_handletype != null)
								{
									// The selected text is written straight into el.value, so the
									// choice survives rebuilding this item.
									el.value = tv_handletype.getText().toString();
								}
								
								Log.i("select","spinner resulut:" + el.value ); 
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> parent)
							{
								
							}
						});
					}
				}
				else if(el.control.equalsIgnoreCase("select")&&el.showcond != null)
				{
					String en = el.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if(el.ran != null && el.ran.indexOf(",") != -1)
					{
						ss = el.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					
					if(ss != null && ss.length > 0)
					{
						for(int j = 0;j < ss.length;j++)
						{
							System.out.println("ss[j] is " + ss[j]);
							alss.add(ss[j]);
						}
						{
							String v = el.value;
							
							iv = alss.indexOf(v);
						}
						
					}
					// A conditional select is built hidden and becomes elyt, the view the radio
					// listener shows or hides.
					elyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
					elyt.setVisibility(View.GONE);
					lyt.addView(elyt);
					
					final Spinner sp = (Spinner)elyt.getChildAt(1);
					
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						
						@Override
						public void onItemSelected(
							AdapterView<?> parent,
							View view,
							int position,
							long id)
						{
							TextView tv_handletype = (TextView) sp.getSelectedView();
							if (tv_handletype != null)
							{
								el.value = tv_handletype.getText().toString();
							}
							
							Log.i("select","spinner resulut:" + el.value ); 
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
							
						}
					});
					
				}
				else if(el.control.equalsIgnoreCase("radio"))
				{
					System.out.println("进入Radio");
					System.out.println("the element.value is " + el.value);
					String en = el.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if(el.ran != null && el.ran.indexOf(",") != -1)
					{
						ss = el.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					
					if(ss != null && ss.length > 0)
					{
						for(int j = 0;j < ss.length;j++)
						{
							System.out.println("ss[j] is " + ss[j]);
							alss.add(ss[j]);
						}
						{
							String v = el.value;
							
							iv = alss.indexOf(v);
						}
						
					}
					LinearLayout slyt = Constant.newLytTextRadio(this, 20, en, ss, iv);
					
					lyt.addView(slyt);
					
					final RadioGroup rg = (RadioGroup)slyt.getChildAt(1);
					// Restores a saved choice: 合格 checks the first button and 不合格 the second; any
					// other value leaves the group as built.
					if(el.value != null)
					{
						if(el.value.equalsIgnoreCase("合格"))
						{
							RadioButton rb = (RadioButton)rg.getChildAt(0);
							rb.setChecked(true);
						}
						else
						{
							if(el.value.equalsIgnoreCase("不合格"))
							{
								RadioButton rb = (RadioButton)rg.getChildAt(1);
								rb.setChecked(true);	
							}
						}
					}
					
					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId)
						{
							// Looked up through the activity, not the group; 不合格 reveals elyt and
							// 合格 hides it, where elyt is whichever layout was assigned to it last
							// while this item was built.
							int radioButtonId = group.getCheckedRadioButtonId();
							
							RadioButton rb = (RadioButton)findViewById(radioButtonId);
							
							System.out.println(rb.getText().toString());
							if(rb.getText().toString().equalsIgnoreCase("不合格"))
							{
								el.value = ("不合格");
								rb.setChecked(true);
								
								if(elyt != null) elyt.setVisibility(View.VISIBLE);
							}
							else if(rb.getText().toString().equalsIgnoreCase("合格"))
							{
								el.value = ("合格");
								if(elyt != null) elyt.setVisibility(View.GONE);
								rb.setChecked(true);
								
							}
						}
					});
					
				}
				else if(el.control.equalsIgnoreCase("checkbox"))
				{
					System.out.println("进入checkbox");
					String en = el.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if(el.ran != null && el.ran.indexOf(",") != -1)
					{
						ss = el.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					
					if(ss != null && ss.length > 0)
					{
						for(int j = 0;j < ss.length;j++)
						{
							System.out.println("ss[j] is " + ss[j]);
							alss.add(ss[j]);
						}
						{
							String v = el.value;
							
							iv = alss.indexOf(v);
						}
						
					}
					// No listener is attached, so this class writes no checkbox choice back to el.
					LinearLayout slyt = Constant.newLytTextCheckBox(this, 20, en, ss, iv);
					
					lyt.addView(slyt);
				}
				else if(el.control.equalsIgnoreCase("listview"))
				{
					System.out.println("进入listview");
					String en = el.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if(el.ran != null && el.ran.indexOf(",") != -1)
					{
						ss = el.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					
					if(ss != null && ss.length > 0)
					{
						for(int j = 0;j < ss.length;j++)
						{
							System.out.println("ss[j] is " + ss[j]);
							alss.add(ss[j]);
						}
						{
							String v = el.value;
							
							iv = alss.indexOf(v);
						}
						
					}
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT);
					
					// As with checkboxes, no selection handler is attached here.
					LinearLayout slyt = Constant.newLytTextListView(this, 20, en, ss, iv);
					lyt.addView(slyt);
				}
				
			}
			// The element at position 1 decides whether elyt starts visible, when the list holds
			// at least two elements.
			if(elements.size() > 1 && elyt != null && elements.get(1).value != null && elements.get(1).value.equalsIgnoreCase("不合格"))
			{
				elyt.setVisibility(View.VISIBLE);
			}
			
						
		}
		
		
		
	} 
	
	public void getCrlSum(InspectItem items)
	{
		
	}
	
	public void bottomButton()
	{
		// Reads the buttons from the node; onCreate calls this only after contentUi, and never on
		// the early-return paths.
		insbtngrop = inspectnode.btngrops;
		
		LinearLayout btn_lay = (LinearLayout)findViewById(R.id.c030_qintdui_btn_lyt);
		
		
		for(int i = 0;i < insbtngrop.btns.size();i++)
		{
			
			InspectButton tmp = insbtngrop.btns.get(i);
			Button btn = new Button(this);
			btn.setOnClickListener(this);
			btn.setTextSize(20);
			btn.setText(tmp.name);
			// The hint carries the command string that onClick compares against pro, next, submit
			// and back.
			btn.setHint(tmp.cmd);
			btn.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
			
			btn_lay.addView(btn, btnparam);
		}
	}
	
	public void prior()
	{
		// Example: at index 0 this gives -1, which is clamped back to 0, yet sumcount still drops
		// by one.
		index--;
		sumcount--;
		if(index <= 0)
		{
			index = 0;
		}
		contentUi(contentitems, index);
		
	}
	
	public void next()
	{
		// Clamped at the last item, for example 4 of 5 items stays at 4, while sumcount still
		// rises on every call.
		index++;
		sumcount++;
		
		if(index >= contentitems.size() - 1)
		{
			index = contentitems.size() - 1;
		}
		contentUi(contentitems, index);
	}
	
	
	public void submit()
	{
	}
	
	@Override
	public void back()
	{
		
		// Reopens the list screen with the same keys onCreate read, except the item position, and
		// finishes this one so the stack does not grow.
		Intent intent = new Intent(this, C030_QualityInspectUiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, inputname);
		bundle.putString(Constant.BUNDLE_INUI_ID, qyid);
		bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
		bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
		bundle.putString("关键值", m_skey);
		bundle.putInt("SUMCOUNT", sumcount);
		intent.putExtras(bundle);
		this.startActivity(intent);
		
		
		this.finish();
	}
	
	public void help()
	{
		
	}
	
	@Override
	public void onBackPressed()
	{
		
		back();
	}
	
	@Override
	public void onClick(View v)
	{
		// Uses index and pos from the last contentUi build, so the score is saved on the item
		// being left before any navigation happens.
		final InspectItem items = contentitems.get(index);
		final InspectElement element = items.inspectelements.get(pos);
		System.out.println("the el value is " + element.value);
		if(items.formula != null && !"".equals(items.formula))
		{
			formula = items.formula;
			formula = formula.replace(" ", "\n");
			System.out.println("---------- formula is " + formula );
			
			INIFile cIni = new INIFile("",new ByteArrayInputStream(formula.getBytes()),"");
			num = cIni.readString("公式1", "num");
			// Falls back to the 选择 section's num and formula when 公式1 has no num, which matches
			// the spinner layout that contentUi built.
			if(num == null || "".equals(num)){
				num = cIni.readString("选择", "num");
				 formula1 = cIni.readString("选择","formula");
			}else{
				formula1 = cIni.readString("公式1", "formula");
				total = cIni.readString("公式1", "total");
				System.out.println("the total is " + total);
	            param = new String[Integer.parseInt(num)];
				paramName = new String[Integer.parseInt(num)];
			
				title = new String[Integer.parseInt(num)];
				for(int i= 0;i<Integer.parseInt(num);i++){
					 title[i] = cIni.readString("公式1", "title" + (i + 1));
					 paramName[i] = cIni.readString("公式1", "param" + (i + 1));
	              
				}
                // The total key's text inside the formula is replaced with carnum before any
                // scores are substituted.
                formula1 = formula1.replace(total, carnum);
			}
			
			int childCount = lyt.getChildCount();
			int spinnernum = 1;
			String score = "";
			// Scans each row whose second child is an input: an EditText's text, or 0 when empty,
			// replaces its hint text in the formula; a Spinner's selection replaces the next
			// {contentN} placeholder.
			for(int i=0;i<childCount;i++){
				if(lyt.getChildAt(i) instanceof LinearLayout){
					LinearLayout row = (LinearLayout)lyt.getChildAt(i);
					int child = row.getChildCount();
					if(child > 1){
						View childView = row.getChildAt(1);
						if( childView instanceof EditText ){
							score = ((EditText)childView).getText().toString();
							if(score == null || "".equals(score)){
								score = "0";
							}
							formula1 = formula1.replace(((EditText)childView).getHint().toString(), score);
						}else if(childView instanceof Spinner){
							 score = ((Spinner)childView).getSelectedItem().toString();
							if(score == null || "".equals(score)){
								score = "0";
							}
							// Example: two spinner rows showing A then B turn {content1} into 'A'
							// and {content2} into 'B', because spinnernum advances after each use.
							formula1 = formula1.replace("{content"+spinnernum+++"}", "'" +score+"'");
							
						}
					}
				}
			}
			// An empty formula skips evaluation and stores the last score read from the rows.
			if(formula1.equals("")){
				element.value = score;
			}else{
				Expression el = factory.create(formula1);
				Object result = el.evaluate("obj", this);
				double value = Double.parseDouble(result.toString());
				// Results inside [min, max] are stored as a double string, for example 7 becomes
				// "7.0"; for min 0 and max 10 a result of 12.5 stores min's text instead.
				if(value >= element.min && value <= element.max)
				{
					element.value = value + "";
				}
				else
				{
					element.value = element.min + "";
				}
			}
			
			 
		}
		
		// Dispatches on the hint set in bottomButton; an unknown hint does nothing beyond the
		// formula update above.
		Button btn = (Button)v;
		String name =(String) btn.getHint();
		
		if(name.equalsIgnoreCase("pro"))
		{
			
			prior();
			
		}
		
		else if(name.equalsIgnoreCase("next"))
		{
			
			next();
			
		}
		
		else if(name.equalsIgnoreCase("submit"))
		{
			
			submit();
		}
		else
		if(name.equalsIgnoreCase("back"))
		{
			back();
		}
		
	}
	
	public int round(double x)
	{
		// Rounds half up to an int; being public, it can be called on the obj variable that
		// onClick binds for formula evaluation.
		return (int) Math.round(x);
	}
	
}
