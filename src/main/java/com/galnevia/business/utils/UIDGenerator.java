/*
 * Hands out numbers from the uidgenerator table, one row per name. The getNewID overloads add 1 or
 * range to uidvalue and read the new value back, while getCurrentID reads it unchanged. Names go
 * into SQL literals with each quote doubled. getNewID runs its own transaction only when it finds
 * the connection in auto-commit; otherwise commit and rollback are left to the caller.
 */
package com.galnevia.business.utils;

public class UIDGenerator {

	/**
	 * 功能：采用连接池处理事务，将指定uid加1并返回新值。
	 * String fd uid名称。
	 */
	public long getNewID(DBManager pool,String fd) throws Exception
	{
		if(pool==null||fd==null) throw new Exception("没有指定需要查找的字段，或者连接无效");
		long uIDNumber = -1;
		// true means this call owns the transaction: it commits or rolls back, then restores
		// auto-commit. false means the update joins the caller's open transaction.
		boolean batocommit=true;//判断Connection是否为自动提交。
		if (pool.conn.getAutoCommit())//判断Connection是否为自动提交。
		{
			pool.setAutoCommit(false);//如果为自动提交，将它设置为手动提交。
		}
		else
		{
			batocommit=false;
		}
		try{
			// The update comes before the read, so the value returned includes this call's
			// increment: 100 becomes 101 and 101 is returned.
			pool.update("update uidgenerator set uidvalue=uidvalue+1 where uidname='"+fd.replace("'","''")+"'");
			uIDNumber = pool.executeQueryLong("select uidvalue from uidgenerator where uidname='"+fd.replace("'","''")+"'");

			if (batocommit){
				pool.commit();
				pool.setAutoCommit(true);
			}
			return uIDNumber;
		}
		catch(Exception e)
		{
			if (batocommit)
			{
				pool.rollback();
				pool.setAutoCommit(true);
			}
			// The rethrown Exception keeps only the message.
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * 功能：取uid值，不事务版本。
	 * String fd uid名称。
	 */
	public long getCurrentID(DBManager pool,String fd) throws Exception
	{
		if(pool==null||fd==null) throw new Exception("没有指定需要查找的字段，或者连接无效");
		long uIDNumber = -1;
		try{
			uIDNumber = pool.executeQueryLong("select uidvalue from uidgenerator where uidname='"+fd.replace("'","''")+"'");
			return uIDNumber;
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * 功能：取范围uid值。
	 * String fd uid名称。
	 * int range 增加值。
	 */
	
	public long getNewID(DBManager pool,String fd,int range) throws Exception
	{
		if(pool==null||fd==null) throw new Exception("没有指定需要查找的字段，或者连接无效");
		long uIDNumber = -1;
		boolean batocommit=true;//判断Connection是否为自动提交。
		if (pool.conn.getAutoCommit())//判断Connection是否为自动提交。
		{
			pool.setAutoCommit(false);//如果为自动提交，将它设置为手动提交。
		}
		else
		{
			batocommit=false;
		}
		try{
			// The returned value is the top of the reserved block: uidvalue 100 with range 10
			// becomes 110, leaving 101–110 to the caller.
			pool.update("update uidgenerator set uidvalue=uidvalue+"+range+" where uidname='"+fd.replace("'","''")+"'");
			uIDNumber = pool.executeQueryLong("select uidvalue from uidgenerator where uidname='"+fd.replace("'","''")+"'");
	
			// Commit or rollback also requires that the connection is still in manual mode at this
			// point.
			if (batocommit&&!pool.conn.getAutoCommit()){
				pool.commit();
				pool.setAutoCommit(true);
			}
			return uIDNumber;
		}
		catch(Exception e)
		{
			if (batocommit&&!pool.conn.getAutoCommit())
			{
				pool.rollback();
				pool.setAutoCommit(true);
			}
			throw new Exception(e.getMessage());
		}
	}

}
