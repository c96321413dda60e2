package bpower.mobile.kernel;

import bpower.mobile.packet.PacketDatasetExport;

/**
 * 内核数据集查询参数封装类
 * 
 * 该类在内核查询中被用到，作为查询参数的载体。
 */
public class BPowerQueryParam
{
    /// 数据提供者
    public PacketDatasetExport Exporter;
    
    /// 绑定记录集分配后的句柄
    public int Handle;
    
    /// （查询）最大返回记录数
    public int MaxRows;
    
    /// （查询）最大返回数据包记录数
    public int PacketRows;
    
    /// 返回的错误提示
    public String ErrMsg;
    
    /// 数据提供者相关的SQL语句或自定义数据
    public String SQL;
    
    /// SQL语句的类别，见内核SqlCls申明。
    public int    SQLType;
    
    /// 绑定由于回收时的操作类型（见内核定义）
    public int    ReleaseType;
    
    /// （查询）基础偏移量
    public int    Offset;
    
    /**
     * 用数据提供者构建查询参数
     * @param cExport
     */
    public BPowerQueryParam(PacketDatasetExport cExport)
    {
        // SQL stays null and SQLType 0; the exporter supplies the data.
        Exporter = cExport;
    }
    
    /**
     * 作为绑定SELECT语句的外部调用接口实现之一。
     * 数据提供者固定为内部的SQL数据提供者。
     *  
     * @param sSelectSQL
     */
    public BPowerQueryParam(String sSelectSQL)
    {
        SQL     = sSelectSQL;
        // Exporter stays null. Type 0 marks a plain SELECT binding.
        SQLType = 0;
    }
    
    /**
     * 作为绑定表和视图的关联结构的外部接口实现之一。
     * 数据提供者固定为内部的SQL数据提供者，同时使用系统
     * 自定义的绑定语句前缀，支持自定义的SQL语法。
     * 
     * @param nType 参见SQLCLS_*常量
     * @param sExecSQL
     */
    public BPowerQueryParam(int nType, String sExecSQL)
    {
        SQL     = sExecSQL;
        // nType is stored unchecked and should be one of the SQLCLS_* values.
        SQLType = nType;
    }
}
