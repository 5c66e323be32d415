/*
 * Reads and writes attribute groups (cfg_characgroup), attributes (cfg_charac) and their option
 * values (cfg_characvalue) by building SQL text and running it through DBManager. Reads run at
 * once and map each row's Hashtable, keyed by uppercase column names, into value objects. Group
 * inserts and updates, and the up/down swap, also run at once. Attribute and value writes are only
 * appended to the instance's sqlBatch list; executeBatch is called on it only by delCharacGroup
 * and delCharac, otherwise the caller runs the list from getSqlBatch(). Sequence keys encode the
 * hierarchy: a group key, then four digits per attribute, then four digits per value, each new key
 * being the current maximum plus one, zero padded.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.DeptStructrueService;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.vo.CharacGroupVO;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.process.system.vo.CharacValueVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CharacDAO {
    /**
     * The logger is created under DeptStructrueService's class name, so this DAO's entries are
     * logged under that name.
     */
    private static ILogger log = LoggerManager.getInstance().create(DeptStructrueService.class.getName());
    /**
     * Statements queued by the add, change and delete methods, in call order. Nothing in this
     * class clears it, so whatever an earlier call queued on the same instance runs with the next
     * executeBatch.
     */
    private List sqlBatch = new ArrayList();

    public CharacDAO() {

    }

    /**
     * Hands out the live list rather than a copy, so the caller can run it or append further
     * statements to the same unit of work.
     */
    public List getSqlBatch() {

        return sqlBatch;
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, for example O'Neil
     * becomes O''Neil. Numbers go through toString. Null stays null, which StringBuffer.append
     * writes as the text null.
     */
    private static String escapeLiteral(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

	/**
	 * 获得PJ/PF模块中必填的整型、List-单选和Char-单选属性
	 * @param manager DBManager
     * @throws SQLException
     * @throws Exception
     * @return List
	 */
	public List getCharacWithPFandPJ(DBManager manager) throws SQLException,Exception{

		List characList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from cfg_charac where ");
		// Integer attributes of any kind, plus list and char attributes only when single-choice
		// (ismulti=0).
		sql.append("(datatype='I' or (datatype='L' and ismulti=0 ) or (datatype='C' and ismulti=0 )) ");
		// The module column is compared as plain text, so each accepted spelling, including both
		// orders of the combined value, has to be listed. Only mandatory, not deleted rows
		// qualify.
		sql.append("and (modulename = 'PJ' or modulename = 'PF' or modulename = 'PF,PJ' or modulename = 'PJ,PF') and isMandatory=1 and delflag=0");

		Vector rs = manager.executeQueryVector3(sql.toString());
		Iterator it = rs.iterator();

		while (it.hasNext()) {
			CharacVO charac = new CharacVO();
		  	Hashtable ht = (Hashtable) it.next();
		   //基本信息
		  	charac.setCharaID(Integer.parseInt(ht.get("charaid".toUpperCase()).toString()));
		  	charac.setName(ht.get("NAME").toString());
		  	charac.setCharacGroupID(Integer.parseInt(ht.get("CHARACGROUPID").toString()));
		  	charac.setDescription(ht.get("DESCRIPTION").toString());
		  	characList.add(charac);
		}
		return characList;
	}
   
 //属性类型列表 
    public List getCharacGroupInfo(DBManager manager) throws Exception{
    	
    	 List characGroupList = new ArrayList();
    	 // Ordering by sequenceKey returns groups in their display order, since keys are
    	 // fixed-width digit strings.
    	 String sql="select * from cfg_characgroup where delflag=0 order by sequenceKey";
     
    	 try {
			Vector rs = manager.executeQueryVector3(sql);
			Iterator it = rs.iterator();
			while (it.hasNext()) {				
				CharacGroupVO characGroup=new CharacGroupVO();
				Hashtable ht = (Hashtable) it.next();
				characGroup.setCharacGroupID(Integer.parseInt(ht.get("CHARACGROUPID").toString()));
				characGroup.setName(ht.get("NAME").toString());
				characGroup.setDescription(ht.get("DESCRIPTION").toString());
				characGroupList.add(characGroup);
			}
		} catch (Exception e) {
			 // Only the message is kept, so callers receive a plain Exception without the original
			 // type or stack trace. Every catch block in this class follows this pattern.
			 log.error(e.getMessage());
             throw new Exception(e.getMessage());
		}
	
	  return characGroupList;
	
	}
    
   //属性列表
    public List getCharacInfo(DBManager manager) throws Exception{
    	
    	 List characList = new ArrayList();
    	 // Returns live attributes across all groups. Since an attribute key begins with its group
    	 // key, this order lists each group's attributes together.
    	 String sql="select * from cfg_charac where delflag=0 order by sequenceKey";
     
    	 try {
			Vector rs = manager.executeQueryVector3(sql);
			Iterator it = rs.iterator();
			while (it.hasNext()) {				
				CharacVO charac=new CharacVO();
				Hashtable ht = (Hashtable) it.next();
				charac.setCharaID(Integer.parseInt(ht.get("CHARAID").toString()));
				charac.setCharacGroupID(Integer.parseInt(ht.get("CHARACGROUPID").toString()));
				charac.setName(ht.get("NAME").toString());
				charac.setDescription(ht.get("DESCRIPTION").toString());
				characList.add(charac);
			}
		} catch (Exception e) {
			 log.error(e.getMessage());
             throw new Exception(e.getMessage());
		}
	
	  return characList;
	
	}

	//得到characGroup的详细信息
	public CharacGroupVO getCharacGroupValue(DBManager manager,int characGroupID)throws Exception  {

	  	// When no row matches, the caller gets this VO with default field values rather than null.
	  	// There is no delflag filter, so a deleted group is still found.
	  	CharacGroupVO vo = new CharacGroupVO();
	    StringBuffer sql = new StringBuffer();

	    sql.append("select * from cfg_characgroup where characgroupid=");
	    sql.append(characGroupID);

	    try {
		    Vector rs = manager.executeQueryVector3(sql.toString());
		    Iterator it = rs.iterator();

		    while (it.hasNext()) {
		    	Hashtable ht = (Hashtable) it.next();
			    vo.setCharacGroupID(Integer.parseInt(ht.get("CHARACGROUPID").toString()));
			    vo.setName(ht.get("NAME").toString());
			    vo.setDescription(ht.get("DESCRIPTION").toString());
			    // The group's key is carried along because newCharacKey builds a group's first
			    // attribute key from it.
			    vo.setSequencekey(ht.get("SEQUENCEKEY").toString());
		    }
	    } catch (Exception e) {
	      	log.error(e.getMessage());
	      	throw new Exception(e.getMessage());
	    }
	    return vo;
	}
	
	//获得属性的信息
	 public CharacVO getCharacVale(DBManager manager,int charaID) throws Exception  
		{
		 // As with the group lookup, an unmatched ID yields a default-filled VO, and deleted
		 // attributes are not filtered out.
		 CharacVO  vo=new CharacVO();
		  	 StringBuffer sql = new StringBuffer();
		 	 sql.append("select * from cfg_charac where charaid=");
			 sql.append(charaID);
		 try{
			 Vector rs = manager.executeQueryVector3(sql.toString());
			 Iterator it=rs.iterator();
			 while (it.hasNext())
			 {
				 Hashtable ht = (Hashtable) it.next();
				 vo.setCharaID(Integer.parseInt(ht.get("CHARAID").toString()));
				 vo.setDataType(ht.get("DATATYPE").toString());
				 vo.setModuleName(ht.get("MODULENAME").toString());			 
				 vo.setIsMulti(Integer.parseInt(ht.get("ISMULTI").toString()));
				 vo.setIsMandatory(Integer.parseInt(ht.get("ISMANDATORY").toString()));
				 vo.setDescription(ht.get("DESCRIPTION").toString());
				 vo.setAllowexperience(Integer.parseInt(ht.get("ALLOWEXPERIENCE").toString()));
				 vo.setCalculated(Integer.parseInt(ht.get("CALCULATED").toString()));
				 vo.setCalculateExpression(ht.get("CALCULATEEXPRESSION").toString());
				 vo.setSequencekey(ht.get("SEQUENCEKEY").toString());
				 vo.setInputType(ht.get("INPUTTYPE").toString());
				 vo.setCharacGroupID(Integer.parseInt(ht.get("CHARACGROUPID").toString()));
				 vo.setName(ht.get("NAME").toString());
				 vo.setModuleName(ht.get("MODULENAME").toString());
				 vo.setMultiSize(Integer.parseInt(ht.get("MULTISIZE").toString()));
				 vo.setRemark(ht.get("REMARK").toString());
				 vo.setDefaultValue(ht.get("DEFAULTVALUE").toString());
				 vo.setCalculateExpression(ht.get("calculateexpression".toUpperCase()).toString());
				 vo.setMppField(ht.get("mppfield".toUpperCase()).toString());
			 }
		 }
		 catch (Exception e){
			 log.error(e.getMessage());
             throw new Exception(e.getMessage());
		 }
		 return vo;
	 }
	 
	 //得到属性的选项值
	 public List getCharacValues(DBManager manager,int charaID)throws Exception {

	  	// There is no order clause, so values come back in whatever order the database returns
	  	// them.
	  	List characValueList = new ArrayList();
	    CharacValueVO vo;
	    StringBuffer sql = new StringBuffer();

	    sql.append("select * from cfg_characvalue where charaid=");
	    sql.append(charaID);
	    try {
	    	Vector rs = manager.executeQueryVector3(sql.toString());
	    	Iterator it = rs.iterator();

		    while (it.hasNext()) {
		    	Hashtable ht = (Hashtable) it.next();
		    	vo = new CharacValueVO();
		    	vo.setCharacValueID(Integer.parseInt(ht.get("CHARACVALUEID").toString()));
		    	vo.setCharacValue(Integer.parseInt(ht.get("CHARACVALUE").toString()));
		    	vo.setStringValue(ht.get("STRINGVALUE").toString());
		    	characValueList.add(vo);
		    }
		} catch (Exception e) {
		    log.error(e.getMessage());
		    throw new Exception(e.getMessage());
		}
	    return characValueList;
	}
	 
	  //取得属性集的新增排序码(最大排序码加1,补足4位)
	  private String newCharacGroupKey(DBManager manager) throws Exception
	  {
		  String sequence="";
		  try{
			  StringBuffer sb = new StringBuffer();
			  // max() yields a single row, and when no live group exists its SEQUENCEKEY is tested
			  // against the empty string below.
			  sb.append("select max(sequenceKey) sequenceKey  from cfg_characgroup where delFlag=0 ");
			  sb.append(" order by sequenceKey desc");
			  Vector rs = manager.executeQueryVector3(sb.toString());
			  Iterator it=rs.iterator();
			  int max;
			  if (it.hasNext())
			  {
				  Hashtable ht=(Hashtable)it.next();
				  // An empty maximum means no live group, so numbering starts at 1000. Otherwise
				  // the maximum plus one is padded to four digits, e.g. 0041 becomes 42 and then
				  // "0042", and 999 becomes 1000. Values of 1000 and up are appended unpadded to
				  // the empty string.
				  if (!ht.get("SEQUENCEKEY").equals(""))
				  {
                  max = Integer.parseInt(ht.get("SEQUENCEKEY").toString());
				    max++;
				  
				  if (max<10)
						sequence="000"+max;
						else
						  if (max<100 && max>=10)
							sequence="00"+max;
						  else
							  if (max<1000 && max>=100)
								sequence="0"+max;
							  else
								sequence+=max;
				  
				  }
				  else
				  {
					  sequence="1000";
				  }
			  }			  
		     // If the query returns no row at all, the empty string is returned.
		     return sequence;
		  }
		  catch(Exception e){
			  log.error(e.getMessage());
	          throw new Exception(e.getMessage());
		  }		
	  }
	  
	 //增加属性集
	  public int addCharacGroup(DBManager manager, CharacGroupVO characGroupVO) throws Exception{
		int id;
		UIDGenerator ui = new UIDGenerator();
		//获得idUID
		 id = (int)ui.getNewID(manager,"CharacGroupID");
		 characGroupVO.setCharacGroupID(id);
		 //获得sequenceKey
		characGroupVO.setSequencekey(newCharacGroupKey(manager));
		  Calendar cal = Calendar.getInstance();
		  Date d = cal.getTime();
		  try{
		    	StringBuffer sb = new StringBuffer();
		    	sb.append("insert into cfg_characgroup(characgroupid,name,");
		    	sb.append("description,sequencekey,modifyperson,modifydate,delflag) ");
		    	sb.append("values(");
		    	sb.append(characGroupVO.getCharacGroupID());
		    	sb.append(",'");
		    	sb.append(escapeLiteral(characGroupVO.getName()));
		    	sb.append("','");
		    	sb.append(escapeLiteral(characGroupVO.getDescription()));
			    sb.append("','");
			    sb.append(escapeLiteral(characGroupVO.getSequencekey()));
			    sb.append("','");
			    sb.append(escapeLiteral(characGroupVO.getModifyPersonID()));
			    sb.append("',");
			    // The date expression is appended without quotes, unlike the text columns, so
			    // DateUtil.convertDate must yield text that SQL reads as a date.
			    sb.append(DateUtil.convertDate(d));
			    sb.append(",'");
			    sb.append("0");
			    sb.append("')");
		         // Runs immediately rather than through sqlBatch, so the group exists before any
		         // batched attribute statements are executed.
		         manager.insert(sb.toString());
		  }
		  catch (Exception e){
		    log.error(e.getMessage());
		    throw new Exception(e.getMessage());
		  }
		  return characGroupVO.getCharacGroupID();

	  }
	  
	  //修改属性集
	  public int changeCharacGroup(DBManager manager, CharacGroupVO characGroupVO)throws Exception{

		   // Runs immediately and returns whatever manager.update reports. The key and delflag are
		   // left as they were.
		   int isSuccess = 0;
		    Calendar cal = Calendar.getInstance();
		    Date d = cal.getTime();
		    StringBuffer sb;
		    try {
			 	sb = new StringBuffer();
			 	sb.append("update cfg_characgroup set name='");
			 	sb.append(escapeLiteral(characGroupVO.getName()));
			 	sb.append("',description='");
			 	sb.append(escapeLiteral(characGroupVO.getDescription()));
			 	sb.append("',modifyperson='");
			 	sb.append(escapeLiteral(characGroupVO.getModifyPersonID()));
			 	sb.append("',modifydate=");
			 	sb.append(DateUtil.convertDate(d));
			 	sb.append(" where characgroupid=");
			 	sb.append(characGroupVO.getCharacGroupID());

				isSuccess = manager.update(sb.toString());//执行更新
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		    return isSuccess;

		}
	  
   //取得某属性集中最大排序码以下作为新增记录的排序码
	  private String newCharacKey(DBManager manager,int characGroupID) throws Exception{
		  // Builds a new attribute key at the end of a group. With group key 0003 and current
		  // maximum 00030007, the last four digits 0007 become 8 and the result is "00030008".
		  String sequence="";
		  try{
			  StringBuffer sb = new StringBuffer();
			  sb.append("select max(sequenceKey) sequenceKey from cfg_charac ");
			  sb.append("where characgroupid=");
			  sb.append(characGroupID);
			  sb.append(" and delflag=0 order by sequenceKey desc");
              Vector rs = manager.executeQueryVector3(sb.toString());
              Iterator it=rs.iterator();
             
			  if (it.hasNext())
			  {
				  Hashtable ht=(Hashtable)it.next();
				  // A maximum shorter than four characters is left unchanged by the branch below.
				  sequence = ht.get("sequenceKey".toUpperCase()).toString();
				  int length=sequence.length();
				 if (length>3){//排序码至少4位时才递增末4位
					 int suffix = Integer.parseInt(sequence.substring(length-4));		    
				   suffix++;				    
				    if (suffix<10)
				      	sequence=sequence.substring(0,length-4)+"000"+suffix;
				    else
				      if (suffix<100 && suffix>=10)
				      	sequence=sequence.substring(0,length-4)+"00"+suffix;
				      else
					 if (suffix<1000 && suffix>=100)
					 	sequence=sequence.substring(0,length-4)+"0"+suffix;
					 else
					 	sequence=sequence.substring(0,length-4)+suffix;
				}
			  }    
			  // Empty means the group has no live attributes, so the first key is the group key
			  // plus 0001, e.g. 0003 gives "00030001". Without a group key the result is "1000".
			  if (sequence.equals(""))
			  {
			    	 StringBuffer sb1 = new StringBuffer();
			   	  	 sb1.append("select sequenceKey from cfg_characgroup where characgroupid=");
			   	  	 sb1.append(characGroupID);
			   	  	 String characGroupSequenceKey=manager.executeQueryString(sb1.toString());
			   	  	 if (characGroupSequenceKey!=null)
			   	  	     sequence=characGroupSequenceKey+"0001";//属性集排序码后接属性的4位序号
			   	  	 else sequence="1000";			   	  	
			  }		           
		     return sequence;
		  }
		  catch(Exception e){
			  log.error(e.getMessage());
	          throw new Exception(e.getMessage());
		  }		
	  }
	  //新增
	  public int addChara(DBManager manager,CharacVO characVO) throws Exception{
		    UIDGenerator ui = new UIDGenerator();
		    // The ID and the key are fetched from the database now, but the insert itself is only
		    // queued. The row is absent until the batch runs.
		    int id = (int)ui.getNewID(manager,"CharaID");
		    characVO.setCharaID(id);
		    characVO.setSequencekey(newCharacKey(manager,characVO.getCharacGroupID()));
			Calendar cal = Calendar.getInstance();
			Date d = cal.getTime();
			try{
				StringBuffer sb = new StringBuffer();
				sb.append("insert into ");
				sb.append("cfg_charac(charaid,datatype,modulename,name,");
				sb.append("ismulti,ismandatory,modifydate,modifyperson,");
				sb.append("description,allowexperience,calculated,calculateexpression");
				sb.append(",sequencekey,inputtype,characgroupid,delflag,multisize,remark,defaultvalue,mppfield) ");
				// Every value, numeric ones included, is written as a quoted literal.
				sb.append("values('");
				sb.append(characVO.getCharaID());
				sb.append("','");
				sb.append(escapeLiteral(characVO.getDataType()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getModuleName()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getName()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getIsMulti()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getIsMandatory()));
				sb.append("',");
				sb.append(DateUtil.convertDate(d));
				sb.append(",'");
				sb.append(escapeLiteral(characVO.getModifyPerson()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getDescription()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getAllowexperience()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getCalculated()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getCalculateExpression()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getSequencekey()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getInputType()));
				sb.append("','");
				sb.append(characVO.getCharacGroupID());
				sb.append("','");
				// New attributes start live (delflag 0).
				sb.append(0);
				sb.append("','");
				sb.append(escapeLiteral(characVO.getMultiSize()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getRemark()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getDefaultValue()));
				sb.append("','");
				sb.append(escapeLiteral(characVO.getMppField()));
				sb.append("')");
					
				sqlBatch.add(sb.toString());

			}
			catch(Exception e){
				log.error(e.getMessage());
			    throw new Exception(e.getMessage());
			}
			return characVO.getCharaID();

		}
	  
	  //属性的修改,包含移动
	  public int changeCharac(DBManager manager,CharacVO characVO)throws Exception{
		// The returned value stays 0. The update is only queued, so success shows only when the
		// batch runs.
		int isSuccess = 0;
		int oldCharacGroupID=0;   //修改前属于的属性集
		String oldKey="";         //原来的sequenceKey
		try {
			//获得所属的属性集的id
		    StringBuffer sb = new StringBuffer();
		    // Reads the live row's current group and key to decide whether this change is a move
		    // between groups.
		    sb.append("select characgroupid,sequenceKey from cfg_charac where charaid=");
		    sb.append(characVO.getCharaID());
		    sb.append(" and delflag=0");
		    Vector rs = manager.executeQueryVector3(sb.toString());
		    Iterator it=rs.iterator();
		    // If no live row is found, oldCharacGroupID stays 0, so any nonzero target group is
		    // handled as a move.
		    if (it.hasNext())
		     { Hashtable ht=(Hashtable)it.next();
		        oldCharacGroupID=Integer.parseInt(ht.get("characgroupid".toUpperCase()).toString());
		        oldKey=ht.get("sequenceKey".toUpperCase()).toString();
		     }
		    // A move takes a fresh key at the end of the target group. Otherwise the attribute
		    // keeps its old key, because the update below always writes sequenceKey.
		    if (oldCharacGroupID!=characVO.getCharacGroupID()){
		      characVO.setSequencekey(newCharacKey(manager,characVO.getCharacGroupID()));
		    }
		    else characVO.setSequencekey(oldKey); 
		    
		} catch (Exception e) {
		 	log.error(e.getMessage());
		  	throw new Exception(e.getMessage());
		}

		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		StringBuffer sb;

		try {
			//update
			sb = new StringBuffer();
			sb.append("update cfg_charac set datatype='");
			sb.append(escapeLiteral(characVO.getDataType()));
			sb.append("',modulename='");
			sb.append(escapeLiteral(characVO.getModuleName()));
			sb.append("',name='");
			sb.append(escapeLiteral(characVO.getName()));
			sb.append("',ismulti='");
			sb.append(escapeLiteral(characVO.getIsMulti()));
			sb.append("',ismandatory='");
			sb.append(escapeLiteral(characVO.getIsMandatory()));
			sb.append("',modifydate=");
			sb.append(DateUtil.convertDate(d));
			sb.append(",modifyperson='");
			sb.append(escapeLiteral(characVO.getModifyPerson()));
			sb.append("',description='");
			sb.append(escapeLiteral(characVO.getDescription()));
			sb.append("',allowexperience='");
			sb.append(escapeLiteral(characVO.getAllowexperience()));
			sb.append("',calculated='");
			sb.append(escapeLiteral(characVO.getCalculated()));
			sb.append("',calculateexpression='");
			sb.append(escapeLiteral(characVO.getCalculateExpression()));
			sb.append("',inputtype='");
			sb.append(escapeLiteral(characVO.getInputType()));
			sb.append("',characgroupid='");
			sb.append(characVO.getCharacGroupID());
			sb.append("',multisize='");
			sb.append(escapeLiteral(characVO.getMultiSize()));
			sb.append("',sequenceKey='");
			sb.append(escapeLiteral(characVO.getSequencekey()));
			sb.append("',remark='");
			sb.append(escapeLiteral(characVO.getRemark()));
			sb.append("',defaultvalue='");
			sb.append(escapeLiteral(characVO.getDefaultValue()));
			
			sb.append("',mppfield='");
			sb.append(escapeLiteral(characVO.getMppField()));
			
			sb.append("' where charaid=");
			sb.append(characVO.getCharaID());
            // The main update is queued first, so the re-sequencing and value-key statements that
            // follow run after it.
            sqlBatch.add(sb.toString());
			if (oldCharacGroupID!=characVO.getCharacGroupID()) {//制作新的sequenceKey
				// On a move, queues the statement SequenceKeyTools builds from the old key for
				// cfg_charac, then rewrites the keys of the attribute's values to the new prefix.
				String sql=new SequenceKeyTools().updateSequenceKey(manager,oldKey,"cfg_charac");
				sqlBatch.add(sql);
		        updateKey(manager,characVO.getCharaID(),characVO.getSequencekey());
			}
		} catch (Exception e) {
		    log.error(e.getMessage());
		    throw new Exception(e.getMessage());
		}

		return isSuccess;

	  }
	  //用属性的新排序码替换其选项值排序码的前缀
	  private void updateKey(DBManager sqlManager, int charaID,String sequenceKey) throws Exception{
		  // The value rows are read now and one update per value is queued. Each value keeps its
		  // last four digits behind the attribute's new key, e.g. 000300070002 with new key
		  // 00050003 becomes 000500030002.
		  try{

			  StringBuffer sb2 = new StringBuffer();
		      sb2.append("select characvalueid,sequencekey from cfg_characvalue where charaID="+charaID);
		       Vector rs2 = sqlManager.executeQueryVector3(sb2.toString());
		       Iterator it2 = rs2.iterator();
		       while(it2.hasNext()){
		    	 Hashtable ht2 = (Hashtable) it2.next();
		    	 int characvalueID=Integer.parseInt(ht2.get("characvalueid".toUpperCase()).toString());
		    	 String sequenceKey2=ht2.get("sequencekey".toUpperCase()).toString();
		    	 int length=sequenceKey2.length();
		    	 // Assumes each value key has at least four characters; a shorter one throws
		    	 // StringIndexOutOfBoundsException, which is rethrown below.
		    	 String value=sequenceKey2.substring(length-4,length);
		    	 String oldNew=sequenceKey+value;
		    	 StringBuffer crusorSql2 = new StringBuffer();
					crusorSql2.append("update cfg_characvalue set sequencekey='");
					crusorSql2.append(oldNew);
					crusorSql2.append("' where characvalueid='");
					crusorSql2.append(characvalueID);
					crusorSql2.append("'");

		    	 sqlBatch.add(crusorSql2.toString());
		       }

		  }
		  catch (Exception e){
			  log.error(e.getMessage());
			  throw new Exception(e.getMessage());
			}
	   }
	
	  //获得属性选项的新增排序码
	  private String newCharacValueKey(DBManager manager,int characID) throws Exception{
		  // Returns the current largest value key of the attribute, not the next one; getKey does
		  // the increment. There is no delflag filter because value rows are deleted outright in
		  // this class.
		  String sequence="";

		  try{
			  StringBuffer sb = new StringBuffer();
			  sb.append("select max(sequenceKey) sequenceKey from cfg_characvalue ");
			  sb.append("where charaID=");
			  sb.append(characID);
			  sb.append(" order by sequenceKey desc");
              Vector rs = manager.executeQueryVector3(sb.toString());
              Iterator it=rs.iterator();
			  if (it.hasNext())
			  {
				  Hashtable ht=(Hashtable)it.next();
				  sequence = ht.get("sequenceKey".toUpperCase()).toString();
			  }
			  // No values yet gives "0000", so the first key getKey derives is "0001".
			  if (sequence.equals("")) sequence="0000";

		     return sequence;
		  }
		  catch(Exception e){
			  log.error(e.getMessage());
	          throw new Exception(e.getMessage());
		  }

	 }
	  
	/**
	 * @param oldSequence---最大的sequenceKey
	 * @return 下一个（最大）SequenceKey
	 */
	 private String getKey(String oldSequence) {

	     // Adds one to the last four digits and keeps the prefix. Adding 10000 and dropping the
	     // first character pads to four digits: for 000300070009, 9 becomes 10, "10010" becomes
	     // "0010", giving "000300070010".
	     int length = oldSequence.length();
	     int sequence = Integer.parseInt(oldSequence.substring(length - 4));
	     sequence++;              
		 oldSequence = oldSequence.substring(0,length-4) + String.valueOf(10000 + sequence).substring(1);

		 return oldSequence;
	 }
	  //增加属性的选项值
	  public void addCharaValue(DBManager manager,int characID, ArrayList characValues,String key) throws Exception{
	      Calendar cal = Calendar.getInstance();
		  Date d = cal.getTime();
		  CharacValueVO characValueVO;
		  //获得最大的sequenceKey
		  String SequenceKey=newCharacValueKey(manager,characID);
		  //没有记录存在
		  if (SequenceKey.equals(""))  SequenceKey=key;
		  try{
			for (int i = 0; i < characValues.size(); i++) {
				characValueVO=(CharacValueVO)characValues.get(i);
				UIDGenerator ui = new UIDGenerator();
				// Each value takes its own ID from UIDGenerator, fetched immediately while the
				// insert waits in sqlBatch.
				int id = (int)ui.getNewID(manager,"CharacValueID");
				characValueVO.setCharacValueID(id);
				SequenceKey=getKey(SequenceKey);
				characValueVO.setSequenceKey(SequenceKey);
			    StringBuffer sb = new StringBuffer();
			    sb.append("insert into ");
			    sb.append("cfg_characvalue(characvalueid,charaid,characvalue,");
			    sb.append("stringvalue,sequencekey,modifydate,modifyperson) ");
			    sb.append("values('");
			    sb.append(characValueVO.getCharacValueID());
			    sb.append("','");
			    sb.append(characID);
			    sb.append("','");
			    sb.append(characValueVO.getCharacValue());
			    sb.append("','");
			    sb.append(escapeLiteral(characValueVO.getStringValue()));
			    sb.append("','");
			    sb.append(escapeLiteral(characValueVO.getSequenceKey()));
			    sb.append("',");
				sb.append(DateUtil.convertDate(d));
				sb.append(",'");
				sb.append(escapeLiteral(characValueVO.getModifyPerson()));
				sb.append("')");

				// Only queued; the caller or a later delete on this instance must run the batch.
				sqlBatch.add(sb.toString());
			}
			}
			catch(Exception e){
				log.error(e.getMessage());
			    throw new Exception(e.getMessage());
			}

		}
	  //修改属性的选项值
	  public void changeCharaValue(ArrayList characValues) throws Exception{
	       // Only the value, text and modifier change; keys and the owning attribute stay as they
	       // are. No database access happens here, so no manager is needed.
	       Calendar cal = Calendar.getInstance();
		   Date d = cal.getTime();
		   CharacValueVO characValueVO;
		   try {
			for (int i = 0; i < characValues.size(); i++) {
			    characValueVO=(CharacValueVO)characValues.get(i);
			    StringBuffer sb = new StringBuffer();
			    sb.append("update cfg_characvalue set characvalue='");
			    sb.append(characValueVO.getCharacValue());
			    sb.append("',stringvalue='");
			    sb.append(escapeLiteral(characValueVO.getStringValue()));
			    sb.append("',modifydate=");
				sb.append(DateUtil.convertDate(d));
				sb.append(",modifyperson='");
				sb.append(escapeLiteral(characValueVO.getModifyPerson()));
				sb.append("' where characvalueid=");
				sb.append(characValueVO.getCharacValueID());
				
				sqlBatch.add(sb.toString());
			}
			}
			catch (Exception e){
				log.error(e.getMessage());
			    throw new Exception(e.getMessage());
			}

		}
	  //删除属性集及其下的属性和选项值,并重排排序码
	  public boolean delCharacGroup(DBManager manager,int characGroupID)throws Exception  {
		  	// The result is always true; failures surface as exceptions instead.
		  	boolean isSuccess = true; //是否删除成功
		  	try {
		    StringBuffer sb10 = new StringBuffer();
		    // Groups and attributes are soft-deleted: the flag is set and the key blanked. Option
		    // values are removed outright further down.
		    sb10.append("update cfg_characgroup set delflag=1,sequencekey='' where characgroupid=");
		    sb10.append(characGroupID);
			sb10.append(" and delflag=0");
			sqlBatch.add(sb10.toString());
				StringBuffer sb1 = new StringBuffer();
				sb1.append("update cfg_charac set delflag=1,sequencekey='' where characgroupid=");
				sb1.append(characGroupID);
				sb1.append(" and delflag=0");
				sqlBatch.add(sb1.toString());
			//删关联表中的记录
			Vector rs = manager.executeQueryVector3("select charaid from cfg_charac where characgroupid="+characGroupID+" and delflag=0");
			Iterator it=rs.iterator();

			while (it.hasNext()){	
				Hashtable ht=(Hashtable)it.next();
				String charaID=ht.get("CHARAID").toString();							
				// Relies on the database accepting DELETE without FROM.
				String sql="delete cfg_characvalue where charaid="+charaID;
				sqlBatch.add(sql);
					}	

			    StringBuffer sb12 = new StringBuffer();
				sb12.append("select sequencekey from cfg_characgroup where characgroupid=");
				sb12.append(characGroupID);
				sb12.append(" and delflag=0");
			
				//制作新的sequencekey
				String sequenceKey=manager.executeQueryString(sb12.toString());
				// The removed group's key is passed for both tables, so SequenceKeyTools can
				// re-sequence the groups and the attributes whose keys start with it.
				String sql1=new SequenceKeyTools().updateSequenceKey(manager,sequenceKey,"cfg_characgroup");
				String sql2=new SequenceKeyTools().updateSequenceKey(manager,sequenceKey,"cfg_charac");
				sqlBatch.add(sql1);
				sqlBatch.add(sql2);

				// Runs everything in sqlBatch, including statements queued by earlier calls on
				// this DAO.
				manager.executeBatch(getSqlBatch());
			}  catch (Exception e) {
				log.error(e.getMessage());
	      		throw new Exception(e.getMessage());
		  	}
		  	return isSuccess;
	  }
//删除属性:删除对应的 sequenceKey 和字符值中的数据
	  public boolean delCharac(DBManager manager,int charaID)throws Exception  {
		   boolean isSuccess = true;
		   try {
		
	    	StringBuffer sb10 = new StringBuffer();
		    // Soft-deletes the attribute and removes its values outright. As in delCharacGroup,
		    // the select below still finds the old key because nothing has run yet.
		    sb10.append("update cfg_charac set delflag=1,sequencekey='' where charaid=");
		    sb10.append(charaID);
		    sb10.append(" and delflag=0");
			sqlBatch.add(sb10.toString());

			StringBuffer sb11 = new StringBuffer();
		    sb11.append("delete cfg_characvalue where charaid=");
		    sb11.append(charaID);
			sqlBatch.add(sb11.toString());
		
			StringBuffer sb12 = new StringBuffer();
			sb12.append("select sequencekey from cfg_charac where charaid=");
			sb12.append(charaID);
			sb12.append(" and delflag=0");

			String sequenceKey=manager.executeQueryString(sb12.toString());
			// Re-sequences the remaining attributes around the freed key, then runs the whole
			// batch.
			String sql=new SequenceKeyTools().updateSequenceKey(manager,sequenceKey,"cfg_charac");
			sqlBatch.add(sql);

			manager.executeBatch(getSqlBatch());
		} catch (Exception e) {
		    	log.error(e.getMessage());
		    	throw new Exception(e.getMessage());
		}
		  return isSuccess;
	  }
	  /**
	   * Only queues physical deletes by value ID; nothing runs until the batch is executed.
	   */
	  public void delCharacValue(ArrayList characValues){
		    for (int i = 0; i < characValues.size(); i++) {
		    	CharacValueVO  cvVO=(CharacValueVO)characValues.get(i);
		    	StringBuffer sb = new StringBuffer();
		    	sb.append("delete cfg_characvalue ");
		    	sb.append(" where characvalueid=");
		    	sb.append(cvVO.getCharacValueID());

		    	sqlBatch.add(sb.toString());
		    }
	  }

	/**
	 * characStructrueDown:属性结构上下
	 * @param manager DBManager 数据库连接
	 * @param characID int 属性id
	 * @param key String
	 */
   public void characStructrueDownUp(DBManager manager,int characID,String key) {

	// Swaps an attribute's key with its nearest live sibling above it when key is "up", and below
	// it for any other value, inside one manual transaction.
	Hashtable hashtableData = null;
	StringBuffer sql;
	String selectOther="";
	String sequenceKey="";
	int start=0;

	sql = new StringBuffer();
	sql.append("select sequencekey from cfg_charac where delflag=0 and charaid=");
	sql.append(characID);

	try {
	    // Manual commit keeps the two swap updates together, so a failure between them rolls both
	    // back.
	    manager.setAutoCommit(false);   // set manual commit
	    sequenceKey = manager.executeQueryString(sql.toString());
	    // Siblings share the key minus its last four digits. With key 00030005 the prefix is 0003
	    // and the suffix 0005; LIKE '0003____' matches only keys exactly four characters longer.
	    String prefix = sequenceKey.substring(0,sequenceKey.length() - 4);
	    String suffix =sequenceKey.substring(sequenceKey.length() - 4,sequenceKey.length()) ;

	    if(key.equals("up"))
	    {

	    	// Picks the largest sibling suffix below the current one, for example 00030004. Text
	    	// comparison orders correctly because suffixes are fixed-width digits.
	    	selectOther="select cc.charaid,cc.sequencekey from cfg_charac cc "
		    +" where cc.delflag=0 and cc.sequencekey=( "
		    +" select max(cc.sequencekey) ms from cfg_charac cc "
		      +" where cc.delflag=0 and cc.sequencekey like '"+prefix+"____' "
		      +" and substr(cc.sequencekey,"
		      +(prefix.length()+1)+",4)<'"
		      +suffix
		      +"')";
	    }
	    else
	    {

	    	// Picks the smallest sibling suffix above the current one.
	    	selectOther="select cc.charaid,cc.sequencekey from cfg_charac cc "
		    +" where cc.delflag=0 and cc.sequencekey=( "
		    +" select min(cc.sequencekey) ms from cfg_charac cc "
		      +" where cc.delflag=0 and cc.sequencekey like '"+prefix+"____' "
		      +" and substr(cc.sequencekey,"
		      +(prefix.length()+1)+",4)>'"
		      +suffix
		      +"')";

	    }

	    hashtableData = manager.executeQueryHashtable(selectOther);
	    // No neighbour means the attribute is already first or last; autocommit is restored and
	    // nothing changes.
	    if (hashtableData==null) { manager.setAutoCommit(true); return ; }
	     // Values are cast to String, assuming the Hashtable holds column values as text.
	     String otherCharacID =(String) hashtableData.get("CHARAID");
	     if (otherCharacID==null||otherCharacID.trim().equals("")) { manager.setAutoCommit(true); return ; }
	     String otherSequenceKey=(String)hashtableData.get("SEQUENCEKEY");
	     if (otherSequenceKey==null||otherSequenceKey.trim().equals("")) { manager.setAutoCommit(true); return ; }

	     // Each attribute takes the other's key, so their order is exchanged while the set of keys
	     // stays the same.
	     String crusorSql3 = "update cfg_charac set sequencekey='" + otherSequenceKey
		                       + "' where charaid=" +characID;
	     start = manager.update(crusorSql3);

		 String crusorSql4 = "update cfg_charac set sequencekey='" + sequenceKey
		                       + "' where charaid=" + otherCharacID;
		 start = manager.update(crusorSql4);
	    manager.commit();
		 manager.setAutoCommit(true);

	}catch (Exception e) {

		// Any failure rolls back and restores autocommit. The error is only logged, so the caller
		// cannot tell the swap failed.
		try
		{
	    manager.rollback();
		 manager.setAutoCommit(true);
		}
		catch(Exception ex){

		}

		log.error("characStructrueDown(" + characID + "," +key  + ") [message]:" + e.getMessage() + " [String]:" + e.toString());
	}
  }
}
