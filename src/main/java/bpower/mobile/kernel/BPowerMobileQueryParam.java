/*
 * Bundles the arguments of a mobile data query: the server object and function to call, the
 * parameter string, the stream number, and the exporters for the main and attached packets.
 */
package bpower.mobile.kernel;

import bpower.mobile.packet.PacketDatasetExport;

public class BPowerMobileQueryParam
{
    /// 回调的对象与方法
    public String CallObject, CallFunction;
    
    /// 查询参数
    public String Params;
    
    /// 流编号
    public int QueryID;
    
    /// 主数据包焕发
    public PacketDatasetExport Exporter1;
    
    /// 附属数据包焕发
    public PacketDatasetExport Exporter2;
    
    /// 数据流的数量（0:单包数据流 其它:数字流）
    public int    StreamCount;
    
    /// 主数据集名称
    public String Title;
    
    /// 接口信息
    public String ClientParam;
    
    /**
     * 默认构造函数
     */
    public BPowerMobileQueryParam()
    {
    }
    
    /**
     * 用主包与附属包参数构建一个数据查询参数集（默认调用“移动数据提供者.数据查询”）
     * 
     * @param sParams
     * @param QryID
     * @param cExport1
     * @param cExport2
     */
    public BPowerMobileQueryParam(String sParams, int QryID,
                                  PacketDatasetExport cExport1,
                                  PacketDatasetExport cExport2)
    {
        // This form fixes the call object and function to built-in names; only the parameters,
        // query ID and exporters come from the caller.
        CallObject   = "\u79fb\u52a8\u6570\u636e\u63d0\u4f9b\u8005";
        CallFunction = "\u6570\u636e\u67e5\u8be2";
        Params       = sParams;
        QueryID      = QryID;
        Exporter1    = cExport1;
        Exporter2    = cExport2;
    }
    
    /**
     * 用主包与附属包参数构建一个数据查询参数集，查询级别参数的列表
     * @param sCallObj
     * @param sCallFunc
     * @param sParams
     * @param QryID
     * @param cExport1
     * @param cExport2
     */
    public BPowerMobileQueryParam(String sCallObj, String sCallFunc, String sParams, int QryID,
                                  PacketDatasetExport cExport1,
                                  PacketDatasetExport cExport2)
    {
        // Neither constructor sets StreamCount, Title or ClientParam, so they stay 0 or null until
        // assigned.
        CallObject   = sCallObj;
        CallFunction = sCallFunc;
        Params       = sParams;
        QueryID      = QryID;
        Exporter1    = cExport1;
        Exporter2    = cExport2;
    }
}
