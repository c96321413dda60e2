/*
 * Carries the settings for one kernel call: the relay configuration ID, whether to insert at the
 * head, the executor and RPC number, the result callback, and the error code and message once the
 * call finishes.
 */
package bpower.mobile.kernel;

import bpower.mobile.rpc.BPowerRPCResultNotify;

/**
 * kernel执行调用时的参数结构
 *
 */
public final class BPowerKernelCallParam
{
    /// kernel中转类别编号（0:kernel 其它:中转服务器配置ID）
    public int     ID;
    
    /// 头部插入
    public boolean Urgent;
    
    /// 执行服务
    public BPowerRPCExecutor Executor;
    
    /// RPC服务的执行编号
    public int     RpcID;
    
    /// 请求完成时的回调函数
    public BPowerRPCResultNotify onResult;
    
    /// 请求完成时的错误码
    public int ErrorCode;
    
    /// 请求完成时的错误说明
    public String  ErrorMessage;
    
    /**
     * 用中转类别编号构建调用参数
     * @param nID
     */
    public BPowerKernelCallParam(int nID)
    {
        ID = nID;
    }
    
    public BPowerKernelCallParam(int nID, BPowerRPCExecutor cExec)
    {
        ID       = nID;
        Executor = cExec;
    }
    
    /**
     * 重载，增加调用结果回调接口
     * @param OnResult
     */
    public BPowerKernelCallParam(BPowerRPCResultNotify OnResult)
    {
        // ID keeps its default 0 and no executor is set.
        onResult = OnResult;
    }
}
