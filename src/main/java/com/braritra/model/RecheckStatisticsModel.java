/*
 * Holds one row of recheck counts for a goods code, a procedure and a completing procedure, in
 * plain fields that the accessor pairs set and read with no computation.
 */
package com.braritra.model;

public class RecheckStatisticsModel 
{
   private String completeProcedureName;//完成复检工序
   private String procedureName;        //复检工序名称
   private String goodsCode;            //复检款式
   /**
    * Both counts are ints that start at 0; nothing here adds them together or keeps them
    * non-negative, so any total is left to the caller.
    */
   private int qcount;            //已复检数量
   private int unqcount;          //未复检数量
   
   public String getCompleteProcedureName() {
		return completeProcedureName;
	}
	public void setCompleteProcedureName(String completeProcedureName) {
		this.completeProcedureName = completeProcedureName;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public int getQcount() {
		return qcount;
	}
	public void setQcount(int qcount) {
		this.qcount = qcount;
	}
	public int getUnqcount() {
		return unqcount;
	}
	public void setUnqcount(int unqcount) {
		this.unqcount = unqcount;
	}
    
}
