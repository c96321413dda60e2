package bpower.mobile.kernel;

/**
 * 中转的等待时间
 * 
 */
public final class BPowerKernelWait
{
    /// 等待信息回调
    public BPowerKernelWaitCallback Callback;
    
    /// 最大的等待秒数
    public int                      MaxWaitSec;
    
    /// 所属执行对象
    public Object                   WaitObj;
}
