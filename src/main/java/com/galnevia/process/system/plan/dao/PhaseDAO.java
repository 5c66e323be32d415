/*
 * Maintains the phases and steps of a lifecycle method template in table pj_phase, meaning rows
 * with projectid null and a given methodtemplateid. The rows form a tree through parentphaseid and
 * are ordered by a string sequencekey: its prefix is the parent's key and its last four characters
 * are the row's zero-padded position among its siblings. Each public method receives its DBManager
 * from the caller and builds its SQL text by concatenation. stageUp and stageDown swap a phase
 * with its neighbouring sibling by exchanging the two keys and re-prefixing both subtrees.
 * addStage and delPhase insert and remove rows, and resetseq repairs child keys that no longer
 * begin with their parent's key. The swap, insert and delete methods turn off auto-commit, commit
 * at the end and roll back on failure, and they restore auto-commit on every exit path.
 */
package com.galnevia.process.system.plan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PhaseDAO {
	/**
	 * Shared by all methods to log errors together with the failing SQL or the exception text.
	 */
	private static ILogger log  = LoggerManager.getInstance().create(
			PhaseDAO.class.getName());

	/** 转义SQL字符串常量中的单引号 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote so the value can sit between quotes in a SQL literal; for
		// example O'Neil becomes O''Neil. Null is returned as null, and StringBuffer.append then
		// writes the four characters null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/** 重置阶段顺序号 */
	public void resetseq(DBManager manager,long methodtemplateid) throws java.sql.SQLException,Exception
	{
		StringBuffer sql = new StringBuffer();
		// Ordering by key length first puts shallower rows, with shorter keys, ahead of deeper
		// ones. A parent's key is therefore corrected before its children are compared against it.
		sql.append("select phaseid,parentphaseid,phasename,sequenceKey,phaseorstep from pj_phase where delflag=0 and projectid is null  and methodtemplateid = ")
		.append(methodtemplateid).append(" order by length(sequenceKey),sequenceKey");
		// This method does not change auto-commit itself, so each update below takes effect under
		// whatever mode the caller's manager is in.
		List listForAll = manager.executeQueryVector3(sql.toString());
		Map map = null;
		String parentKey = "";
		String parentID = "";
		String sequenceKey = "";
		String phaseid = "";
		for(int i= 0;i<listForAll.size();i++)
		{
			map = (Map)listForAll.get(i);
			parentID = (String)map.get("PARENTPHASEID");
			phaseid = (String)map.get("PHASEID");
			// Top-level rows have parent "0" and have no parent prefix to match.
			if(parentID.equals("0"))
			{
				continue;
			}	
			// Both keys are read again from the table instead of from the map, because an earlier
			// iteration may already have rewritten this row's key or its parent's key.
			parentKey = manager.executeQueryString("select sequenceKey from pj_phase where phaseid="+parentID);
			sequenceKey = manager.executeQueryString("select sequenceKey from pj_phase where phaseid="+phaseid);
			// If the parent row has no key, for example because it no longer exists, the child is
			// left unchanged.
			if(parentKey==null || parentKey.equals(""))
				continue;
			// Example: parent key "0002" and child key "00010003" do not match. The update keeps
			// the characters after the first four and produces "00020003". This assumes the wrong
			// prefix has the same length as the parent key.
			if(!sequenceKey.startsWith(parentKey))//顺序号不正确
			{
				sql = new StringBuffer();
				sql.append("update pj_phase set ").append(" sequencekey='")
				.append(parentKey).append("'||substr(sequencekey,")
				.append(parentKey.length()+1).append(")").append("  where phaseid=").append(phaseid);
				manager.update(sql.toString());				
			}
		}
	}     

	/**
	 * 阶段升级
	 * 
	 */
	public void stageUp(DBManager manager, PhaseVO vo) {
		// Moves the phase one place up among its siblings by swapping keys with the sibling just
		// before it. Descendants of both phases follow their ancestor's new prefix.
		StringBuffer upStageSqlBuff = new StringBuffer();// 查询自身的sequenceKey
		upStageSqlBuff.append("select sequencekey from pj_phase where phaseid=")
				.append(vo.getPhaseId());
		try {
			manager.setAutoCommit(false);//启用事务
			// An id of 0 skips the check. Otherwise a query result of 0 is taken to mean the phase
			// is no longer live, and the method quietly undoes nothing and returns.
			if (vo.getPhaseId() != 0) {
				int beginUpPhaseIsExist = manager
						.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid is null and phaseid="
								+ vo.getPhaseId());
				if (beginUpPhaseIsExist == 0) {// 阶段已经不存在了
					manager.rollback();
					manager.setAutoCommit(true);
					return;
				}
			}
			String oldKey = manager
					.executeQueryString(upStageSqlBuff.toString());// 自身老的sequenceKey
			// 阶段升级将自身的sequenceKey的最后一个顺序号减一
			int keyValue = Integer.parseInt(oldKey.substring(
					oldKey.length() - 4, oldKey.length())) - 1;
			String resultConvertCode = "";
			String seqCode = "";
			// Pads the new position back to four digits: 2 becomes "0002" and 45 becomes "0045".
			// Values of 1000 and above are used unpadded.
			if (keyValue < 10) // 判断新的顺序号是否小于10
				resultConvertCode = "000";
			else if (keyValue >= 10 && keyValue < 100)
				resultConvertCode = "00";
			else if (keyValue >= 100 && keyValue < 1000)
				resultConvertCode = "0";
			resultConvertCode += (keyValue + "");
			// Same parent prefix with the decremented position, for example "00010002". This is
			// the key of the sibling directly above.
			seqCode = (oldKey.substring(0, oldKey.length() - 4) + resultConvertCode);
			StringBuffer existPreBrotherPhaseBuff = new StringBuffer();// 验证紧挨在自身前面的兄弟阶段节点是否存在
			existPreBrotherPhaseBuff
					.append(
							"select phaseid from pj_phase where delflag=0 and projectid is null and sequencekey=")
					.append("'").append(seqCode).append("'").append(
							" and methodtemplateid=").append(
							vo.getMethodtemplateId());
			String preBrotherId = manager.executeQueryString(existPreBrotherPhaseBuff.toString());              
			// No live sibling holds that key, so the phase is already first among its siblings and
			// nothing is swapped.
			if (preBrotherId == null) {
				manager.rollback();
				manager.setAutoCommit(true);
				return;
			}
		
			StringBuffer upPreChildrenSqlBuff = new StringBuffer();
			StringBuffer upOldChildrenSqlBuff = new StringBuffer();
			StringBuffer aheadChidrensSqlBuff = new StringBuffer();
			StringBuffer retireCurrentPhaseSqlbuff = new StringBuffer();
			StringBuffer activationPrePhaseSqlBuff = new StringBuffer();
			StringBuffer activationSonSqlBuff = new StringBuffer();
			StringBuffer retireOldChildrenSqlbuff = new StringBuffer();
			//前一个兄弟阶段的下级节点
			StringBuffer suspendPreChildrensSqlBuff = new StringBuffer();
			// seqCode and oldKey have the same length, so "length > oldKey.length" matches only
			// the strict descendants of the previous sibling, not the sibling itself.
			suspendPreChildrensSqlBuff.append(
					"select phaseid from pj_phase where delflag=0 and projectid is null and  sequencekey like '")
					.append(seqCode).append("%'").append(
							"and length(sequencekey)>").append(
							oldKey.length()).append(" and methodtemplateid=").append(vo.getMethodtemplateId());
			//自身的下级节点
			aheadChidrensSqlBuff.append(
					"select phaseid from pj_phase where delflag=0 and projectid is null and sequencekey like '")
					.append(oldKey).append("%'").append(
							"and length(sequencekey)>").append(
							seqCode.length()).append(" and methodtemplateid=").append(vo.getMethodtemplateId());
			//前一个兄弟阶段暂挂并取自身原顺序号
			retireCurrentPhaseSqlbuff.append(
					"update pj_phase set delflag=1,sequencekey=").append("'")
					.append(oldKey).append("'").append(",modifyperson=").append(
							vo.getModifyPerson()).append(",modifydate=").append(
							"").append(DateUtil.convertDate(vo.getModifyDate()))
							.append("").append(" where phaseid=").append(Integer.parseInt(preBrotherId));
			//前一个兄弟阶段重新激活
			activationSonSqlBuff.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(preBrotherId));
			// Re-prefixes the previous sibling's descendants: the replaced part is seqCode, whose
			// length marks where the remainder starts. Example: "000100020001" becomes
			// "000100030001". The id list is appended below.
			upOldChildrenSqlBuff.append(
					"update pj_phase set delflag=1,sequencekey=").append("'")
					.append(oldKey).append("'").append(" || ").append(
							"substr(sequencekey,length(").append("'").append(seqCode).append(
							"')+1,length(sequencekey)) ").append(",modifyperson=").append(
							vo.getModifyPerson()).append(",modifydate=").append(
							"").
							append(DateUtil.convertDate(vo.getModifyDate())).append("")
							.append(" where phaseid in (");
			retireOldChildrenSqlbuff.append(
					"update pj_phase set delflag=0 where phaseid in (");
			activationPrePhaseSqlBuff.append(
					"update pj_phase set sequencekey=").append("'").append(seqCode).append("'")
					.append(",modifyperson=").append(vo.getModifyPerson()).append(",modifydate=")
							.append("").append(DateUtil.convertDate(vo.getModifyDate()))
							.append("")
							.append(" where phaseid=").append(vo.getPhaseId());
			// 自身的下级子节点顺序号升级
			upPreChildrenSqlBuff.append("update pj_phase set sequencekey=").append("'").append(seqCode).append("'")
					.append(" || ").append("substr(sequencekey,length(").append("'").append(oldKey)
					.append("')+1,length(sequencekey)) ").append(",modifyperson=").append(vo.getModifyPerson())
							.append(",modifydate=").append("")
							.append(DateUtil.convertDate(vo.getModifyDate())).append("")
							.append("where phaseid in (");
			List<String> aheadChildrenList = new Vector<String>();
			List aheadChildrens = manager.executeQueryVector3(suspendPreChildrensSqlBuff
					.toString());
			Hashtable ht ;
			Iterator it = aheadChildrens.iterator();
			String temp = "";
			int i = 0;
			// Builds a comma-separated id list. The i++ == 0 test adds the first id without a
			// leading comma, and the same ids go into both the suspend statement and the
			// reactivate statement.
			while(it.hasNext()){
				ht =  (Hashtable)it.next();
				temp = ht.get(
						"phaseid".toUpperCase()).toString();
				if (i++ == 0) {
					upOldChildrenSqlBuff.append(temp);//暂挂下级节点
					retireOldChildrenSqlbuff.append(temp);//需要激活的子节点
				}
				else {
					upOldChildrenSqlBuff.append(",").append(temp);
					retireOldChildrenSqlbuff.append(",").append(temp);
				}				
			}
			// With no rows the statements end in "in ()". They are run only when the list is
			// non-empty, which is checked below.
			upOldChildrenSqlBuff.append(")");//暂挂下级节点
			retireOldChildrenSqlbuff.append(")");//需要激活的子节点
			List preChildrenList = new Vector();
			preChildrenList = manager
					.executeQueryVector3(aheadChidrensSqlBuff
							.toString());
			// 找出自身的下级子节点
			it = preChildrenList.iterator();
			i = 0;
			while(it.hasNext()){
				ht =  (Hashtable)it.next();
				temp = ht.get(
						"phaseid".toUpperCase()).toString();
				// Collects this phase's own descendants into the re-prefix statement in the same
				// comma-joined way.
				if (i++ == 0)
					upPreChildrenSqlBuff.append(temp);
				else
					upPreChildrenSqlBuff.append(",").append(temp);
			}
			upPreChildrenSqlBuff.append(")");
			
			// 开始执行前面拼装的sql
			manager.update(retireCurrentPhaseSqlbuff.toString());
			manager.update(activationPrePhaseSqlBuff.toString());
			manager.update(activationSonSqlBuff.toString());
			// Runs the previous sibling's descendant updates only when that subtree had rows,
			// which avoids the empty "in ()" form.
			if(aheadChildrens.size()>0)
				manager.update(upOldChildrenSqlBuff.toString());
			if(preChildrenList.size()>0)
				manager.update(upPreChildrenSqlBuff.toString());
			if(aheadChildrens.size()>0)
				manager.update(retireOldChildrenSqlbuff.toString());
			manager.commit();
			manager.setAutoCommit(true);//清理事务
		} catch (Exception e) {
			try {
				manager.rollback();
				manager.setAutoCommit(true);
			} catch (Exception e2) {

			}
			log.error("stageUp() [message]:" + e.getMessage() + " [String]:"
					+ e.toString());
		}

	}

	/**
	 * 阶段降级
	 */
	public void stageDown(DBManager manager, PhaseVO vo) {
		StringBuffer downStageSqlBuff = new StringBuffer();// 查询自身的sequenceKey
		downStageSqlBuff.append(
				"select sequencekey from pj_phase where phaseid=").append(
				vo.getPhaseId());
		try {
			manager.setAutoCommit(false);//启用事务
			// As in stageUp, a query result of 0 for a non-zero id means the phase is gone, and
			// the method returns without changes.
			if (vo.getPhaseId() != 0) {
				int preBrotherPhaseIsExist = manager
						.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid is null and phaseid="
								+ vo.getPhaseId());
				if (preBrotherPhaseIsExist == 0) {// 阶段已经不存在了
					manager.rollback();
					manager.setAutoCommit(true);
					return;
				}
			}
			String oldSequenceKey = manager
					.executeQueryString(downStageSqlBuff.toString());// 自身老的sequenceKey
			// Example: oldSequenceKey "00010003" gives keyValue 4, which is padded below to
			// resultCode "00010004".
			int keyValue = Integer
					.parseInt(oldSequenceKey.substring(oldSequenceKey.length() - 4,
							oldSequenceKey.length())) + 1;// 阶段降级将自身的sequenceKey的最后一个顺序号加一
			String resultConvertCode = ""; // 判断新的顺序号是否小于10
			String resultCode = "";
			if (keyValue < 10)
				resultConvertCode = "000";
			else if (keyValue >= 10 && keyValue < 100)
				resultConvertCode = "00";
			else if (keyValue >= 100 && keyValue < 1000)
				resultConvertCode = "0";
			resultConvertCode += (keyValue + "");
			resultCode = (oldSequenceKey.substring(0,
					oldSequenceKey.length() - 4) + resultConvertCode);

			StringBuffer brotherPhaseIsExistSql = new StringBuffer();// 验证紧挨在自身后面的兄弟阶段是否存在
			brotherPhaseIsExistSql.append(
					"select phaseid from pj_phase where delflag=0 and  projectid is null and sequencekey=").append(
					"'").append(resultCode).append("'")
					.append(" and methodtemplateid=").append(
							vo.getMethodtemplateId());
			
			
			String brotherPhaseId = manager.executeQueryString(brotherPhaseIsExistSql.toString());
			// No live sibling holds the next key, so the phase is already last and nothing is
			// swapped.
			if (brotherPhaseId == null) {
				manager.rollback();
				manager.setAutoCommit(true);
				return;
			}
			 
			StringBuffer activationPreSqlBuff = new StringBuffer();//兄弟节点暂挂并取自身原顺序号
			StringBuffer upSelfSqlBuff = new StringBuffer();//自身取兄弟节点的顺序号
			StringBuffer downPloSonSqlBuff = new StringBuffer();//兄弟节点的下级节点暂挂并调整顺序号
			StringBuffer upSonSqlBuff = new StringBuffer();//自身的下级节点调整顺序号
			StringBuffer suspendPreChildrensSqlBuff = new StringBuffer();//兄弟节点的下级节点
			StringBuffer oldDownPhaseSuspendPreChildrensSql = new StringBuffer();//自身的下级节点
			// Selects the next sibling's strict descendants. Both keys have the same length, so
			// the length test excludes the sibling itself.
			suspendPreChildrensSqlBuff.append(
					"select phaseid from pj_phase where delflag=0 and projectid is null and  sequencekey like '")
					.append(resultCode).append("%'").append(
							"and length(sequencekey)>").append(
							oldSequenceKey.length()).append(" and methodtemplateid=").append(vo.getMethodtemplateId());
			oldDownPhaseSuspendPreChildrensSql.append(
					"select phaseid from pj_phase where delflag=0 and projectid is null and sequencekey like '")
					.append(oldSequenceKey).append("%'").append(
							"and length(sequencekey)>").append(
							resultCode.length()).append(" and methodtemplateid=").append(vo.getMethodtemplateId());
			// The next sibling takes this phase's old key and is flagged delflag=1 until
			// aheadPreSqlBuff sets it back to 0.
			activationPreSqlBuff.append(
					"update pj_phase set delflag=1,sequencekey=").append("'")
					.append(oldSequenceKey).append("'").append(",modifyperson=")
					.append(vo.getModifyPerson()).append(",modifydate=")
					.append("").append(DateUtil.convertDate(vo.getModifyDate()))
					.append("")
					.append("where phaseid=").append(
							Integer.parseInt(brotherPhaseId));
			StringBuffer aheadPreSqlBuff = new StringBuffer();//兄弟节点重新激活
			aheadPreSqlBuff.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(brotherPhaseId));
			upSelfSqlBuff.append("update pj_phase set sequencekey=").append("'")
					.append(resultCode).append("'").append(",modifyperson=").append(
							vo.getModifyPerson()).append(",modifydate=").append(
							"").
							append(DateUtil.convertDate(vo.getModifyDate())).
							append("").append(" where phaseid=").append(vo.getPhaseId());
			// resultCode and oldSequenceKey have the same length, so cutting at resultCode's
			// length keeps each descendant's remainder after the old prefix. Example:
			// "000100030002" becomes "000100040002".
			upSonSqlBuff.append("update pj_phase set sequencekey=").append("'")
					.append(resultCode).append("'").append(" || ").append(
							"substr(sequencekey,length(").append("'").append(resultCode)
							.append("')+1,length(sequencekey)) ").append(",modifyperson=")
							.append(vo.getModifyPerson()).append(",modifydate=").append("").
							append(DateUtil.convertDate(vo.getModifyDate()))
							.append("").append(" where phaseid in (");
			// Moves the next sibling's descendants from prefix resultCode to oldSequenceKey, for
			// example "000100040001" becomes "000100030001", and flags them 1 until
			// upSonSonSqlBuff sets them back.
			downPloSonSqlBuff.append("update pj_phase set delflag=1,sequencekey=")
			.append("'").append(oldSequenceKey).append("'").append(" || ")
			.append("substr(sequencekey,length(").append("'").append(oldSequenceKey)
							.append("')+1,length(sequencekey)) ").append(",modifyperson=")
							.append(vo.getModifyPerson())
							.append(",modifydate=").append("")
							.append(DateUtil.convertDate(vo.getModifyDate()))
							.append("").append("where phaseid in (");
			StringBuffer upSonSonSqlBuff = new StringBuffer();//兄弟节点的下级节点重新激活
			upSonSonSqlBuff.append("update pj_phase set delflag=0 where phaseid in (");

			List subInfos = new Vector();
			List oldDownPhaseSubInfos = new Vector();
			subInfos = manager.executeQueryVector3(suspendPreChildrensSqlBuff.toString());
			Iterator it = subInfos.iterator();
			String preId = "";
			int i = 0;
			// The i flag keeps the first id free of a leading comma. The same ids feed the
			// re-prefix statement and the reactivate statement.
			while(it.hasNext()){
				Hashtable ht =  (Hashtable)it.next();
				preId = ht.get("phaseid".toUpperCase()).toString();
				 if (i == 0) {
					 downPloSonSqlBuff.append(preId);
					 upSonSonSqlBuff.append(preId);
					 i  = 1;					
				}else {
					downPloSonSqlBuff.append(",").append(preId);
					upSonSonSqlBuff.append(",").append(preId);
				}
			}
			downPloSonSqlBuff.append(")");
			upSonSonSqlBuff.append(")");
			String upPhase = "";
			oldDownPhaseSubInfos = manager.executeQueryVector3(oldDownPhaseSuspendPreChildrensSql.toString());
			it = oldDownPhaseSubInfos.iterator();
			i = 0;
			while(it.hasNext()){
				Hashtable ht =  (Hashtable)it.next();
				upPhase = ht.get("phaseid".toUpperCase()).toString();
				if (i == 0) {
					upSonSqlBuff.append(upPhase);
					i  = 1;					
				}else {
					upSonSqlBuff.append(",").append(upPhase);
				}
			}
			upSonSqlBuff.append(")");
			// The sibling is moved first, then this phase, then the sibling is reactivated. The
			// descendant updates work on id lists captured before any key changed.
			manager.update(activationPreSqlBuff.toString());
			manager.update(upSelfSqlBuff.toString());
			manager.update(aheadPreSqlBuff.toString());
			if(subInfos.size()>0)
				manager.update(downPloSonSqlBuff.toString());
			if(oldDownPhaseSubInfos.size()>0)
				manager.update(upSonSqlBuff.toString());
			if(subInfos.size()>0)
				manager.update(upSonSonSqlBuff.toString());
			manager.commit();
			manager.setAutoCommit(true);//清理事务
		} catch (Exception e) {
			try {
				manager.rollback();
				manager.setAutoCommit(true);
			} catch (Exception e2) {

			}
			log.error("stageDown() [message]:" + e.getMessage() + " [String]:"
					+ e.toString());
			
		}
	}

	/**
	 * 获取生命周期所有阶段和步骤列表信息查询
	 * 
	 */
	public List getPhaseList(DBManager manager, PhaseVO vo) throws Exception {
		List phaseInfo = new ArrayList();
		// Sorting by sequencekey gives depth-first tree order, because each child key extends its
		// parent's key: "0001", "00010001", "0002". nvl turns a null fixworkflow into 0 so that
		// parsing it below succeeds.
		String select = "select phaseid,parentphaseid,phasename,sequenceKey,phaseorstep,percent,planWorkload,initphase,ismantory,nvl(fixworkflow,0) as fixworkflow  from pj_phase where delflag=0 and projectid is null and methodtemplateid="
				+ vo.getMethodtemplateId() + " order by sequenceKey";
		try {
			List listForAll = manager.executeQueryVector3(select);
			Iterator It = listForAll.iterator();
			PhaseVO phaseVO = null;
			// Each row becomes a new PhaseVO. The result maps are read with upper-case column
			// names, and a null in any other column makes toString throw, which ends the whole
			// listing.
			while (It.hasNext()) {
				phaseVO = new PhaseVO();
				Hashtable phaseAllInfo = (Hashtable) It.next();
				phaseVO
						.setPhaseId(Integer.parseInt(phaseAllInfo.get(
								"phaseID".toUpperCase()).toString()));
				phaseVO
						.setParentphaseId(Integer.parseInt(phaseAllInfo.get(
								"parentPhaseID".toUpperCase()).toString()));
				phaseVO.setPhaseName(phaseAllInfo.get(
						"phaseName".toUpperCase()).toString());
				phaseVO.setSequencekey(phaseAllInfo.get(
						"sequenceKey".toUpperCase()).toString());
				phaseVO
						.setPhaseOrStep(Integer.parseInt(phaseAllInfo.get(
								"phaseOrStep".toUpperCase()).toString()));
				phaseVO.setPercent(Double.parseDouble(phaseAllInfo.get(
						"percent".toUpperCase()).toString()));
				phaseVO.setWorkload(Double.parseDouble(phaseAllInfo.get(
						"planWorkload".toUpperCase()).toString()));
				phaseVO
						.setIsmantory(Integer.parseInt(phaseAllInfo.get(
								"ismantory".toUpperCase()).toString()));
				phaseVO.setInitPhase(Integer.parseInt(phaseAllInfo.get(
						"initPhase".toUpperCase()).toString()));
				phaseVO.setFixworkFlow(Integer.parseInt(phaseAllInfo.get(
						"fixworkFlow".toUpperCase()).toString()));
				phaseInfo.add(phaseVO);
			}
		} catch (SQLException e) {
			log.error("getPhaseList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + select);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getPhaseList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + select);
			throw new Exception(e.getMessage());
		}
		return phaseInfo;
	}
	/**
	 * Inserts a phase or step under the given parent and returns the result of manager.insert. It
	 * returns -100 when a non-zero parent is not live, and 0 after a SQLException.
	 */
	public int addStage(DBManager manager, PhaseVO vo) throws java.lang.Exception {
		String maxSequencekey = "";
		String currentsequencekey = "";
		try {
			manager.setAutoCommit(false);//启用事务
			// A parent id of 0 means a top-level row, so no existence check is needed.
			if (vo.getParentphaseId() != 0) {
				int preBrotherPhaseIsExist = manager
						.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid is null and phaseid="
								+ vo.getParentphaseId());
				if (preBrotherPhaseIsExist == 0) {// 如果相应的父节点不存在
					manager.rollback();
					manager.setAutoCommit(true);
					return -100;
				}
			}				
			StringBuffer sql = new StringBuffer();
			// The new row's key comes from CommonUtilFunction and is scoped to live template rows
			// under the same parent.
			String newSequenceKey = CommonUtilFunction.newSequenceKeyForSpecialHead(
					manager, "pj_phase", "phaseid",vo.getParentphaseId()+"", " and delflag=0 and projectID is null and methodtemplateid="+vo.getMethodtemplateId());	
			// The phaseid is taken from the caller's vo. The values follow the column order
			// exactly: getCompletepercent fills planincomepercent, and the appends below supply
			// PHASESTATUS 0, initphase, fixworkflow and phasetype.
			sql.append("insert into pj_phase(phaseid,phasename,description,planworkload,planincomepercent").append(",percent").append(
					",remark,sequencekey,ismantory,delflag,methodtemplateid,currentphase,parentphaseid,phaseorstep,modifyDate,modifyPerson,PHASESTATUS,initphase,fixworkflow,phasetype) values(").append(
							vo.getPhaseId()).append(",").append("'").append(
									escapeSqlLiteral(vo.getPhaseName())).append("'").append(",").append("'").append(
											escapeSqlLiteral(vo.getDescription())).append("'").append(",").append(vo.getWorkload())
							.append(",").append(vo.getCompletepercent()).append(",").append(
									vo.getPercent()).append(",").append("'").append(escapeSqlLiteral(vo.getRemark())).append(
											"'").append(",").append("'").append(newSequenceKey)
							.append("'").append(",").append(vo.getIsmantory()).append(",").append(0)
							.append(",").append(vo.getMethodtemplateId()).append(",").append(
									vo.getCurrentphase()).append(",").append(vo.getParentphaseId())
							.append(",").append(vo.getPhaseOrStep()).append(",").append("")
							.append(DateUtil.convertDate(vo.getModifyDate())).append("").append(",").append(
							vo.getModifyPerson());
			sql.append(",").append(0);
			sql.append(",").append(vo.getInitPhase());
			sql.append(",").append(vo.getFixworkFlow());
			sql.append(",").append(vo.getPhasetype());
			sql.append(")");
			int phaseID = manager.insert(sql.toString());
			// When the new row is marked as the initial phase, the flag is cleared on every other
			// live row of the template, leaving this row as the only one with initphase=1.
			if(vo.getInitPhase()==1){
				manager.update("update pj_phase set initphase=0 where delflag=0 and projectid is null and methodtemplateid="+vo.getMethodtemplateId()+" and phaseid!="+vo.getPhaseId());
			}
			manager.commit();
			manager.setAutoCommit(true);//清理事务
			return phaseID;
		} catch (java.sql.SQLException e) {
			// Only SQLException is mapped to 0. Other exceptions are rolled back below and leave
			// through the throws clause.
			try {
				manager.rollback();
				manager.setAutoCommit(true);
			} catch (Exception e2) {

			}
			log.error("插入生命周期模版错误：" + e.toString());
		} catch (Exception e) {
			try {
				manager.rollback();
				manager.setAutoCommit(true);
			} catch (Exception e2) {

			}
			// Non-SQL failures are rethrown unchanged after rollback.
			throw e;
		}
		// Reached only through the SQLException handler.
		return 0;
	}

	/**
	 * 删除生命周期模板-阶段
	 * 返回值定义 ：-50 不允许删除有下级节点的步骤 1  删除成功
	 */
	public int delPhase(DBManager manager, PhaseVO vo) {
		// Counts live children of the phase within the same template. A phase that still has
		// children is refused with -50.
		StringBuffer deleteSqlBuff = new StringBuffer();// 验证是否有子节点--因为不允许直接删除含有子节点的步骤
		deleteSqlBuff.append("select count(phaseid) from pj_phase where parentphaseid=")
			.append(vo.getPhaseId()).append(" and projectid is null")
			.append(" and delflag=0 and methodtemplateid=").append(vo.getMethodtemplateId());
		
		StringBuffer delBuff = new StringBuffer();
		int countsonflag = 0;
		try {
			// If the count query fails, the error is logged and the count stays 0, so the delete
			// still goes ahead.
			countsonflag = manager.executeQueryInt(deleteSqlBuff.toString());
		} catch (Exception e) {
			log.error("delPhase() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:"+ deleteSqlBuff.toString());
		}
		if (countsonflag >= 1) {
			return -50;
		}
		try {
			manager.setAutoCommit(false);//启用事务
			// The row is flagged first, so the delflag=0 scope passed to CommonUtilFunction below
			// already excludes it. Only then is it physically removed, in the same transaction.
			delBuff.append("update pj_phase set delflag=1 where phaseid=").append(vo.getPhaseId());
			manager.update(delBuff.toString());// 先标记为删除
			CommonUtilFunction.sequenceKeySqlForDelAction(manager,
					"pj_phase", "phaseid", vo.getPhaseId()+"", " and delflag=0 and projectid is null " +
							"and  methodtemplateid="+vo.getMethodtemplateId());
			
			//物理删除
			StringBuffer ss = new StringBuffer();
			ss.append("delete from pj_phase where phaseid=")
				.append(vo.getPhaseId());
			manager.update(ss.toString());
			manager.commit();
			manager.setAutoCommit(true);//清理事务
			
		} catch (Exception e1) {
			try {
				manager.rollback();
				manager.setAutoCommit(true);
			} catch (Exception e2) {

			}
			log.error("delPhase() [message]:" + e1.getMessage()
					+ " [String]:" + e1.toString());
			// Rethrown unchecked, so the caller gets either 1, -50, or an exception.
			throw new RuntimeException(e1);
		}
		// 1 is returned only when the steps above succeeded; a failure is rolled back and rethrown.
		return 1;
	}

	/**
	 * 获取当前生命周期模板中的总工作量	
	 * 
	 */
	public double getAllWorkload(DBManager manager, int objectId)
			throws Exception {
		StringBuffer sqlBuff = new StringBuffer();
		sqlBuff.append("select sum(planworkload) planworkload ").append(
				" from pj_phase where projectid is null and methodtemplateid="
						+ objectId);
		double count = 0.00;
		try {
			count = manager.executeQueryDouble(sqlBuff.toString());
		} catch (Exception e) {
			// Rethrows the exception as it is, with nothing logged here.
			throw e;
		}
		return count;
	}
	
	/** 生命周期模板-阶段 详细信息
	 */
	public PhaseVO getPhaseDetail(DBManager manager, PhaseVO vo) {
		// When no row matches, the caller gets this PhaseVO without table fields. Errors are
		// logged and rethrown unchecked.
		PhaseVO phaseInfo = new PhaseVO();
		StringBuffer sql = new StringBuffer();
		// The row is selected by phaseid alone, with no template, delflag or projectid condition.
		sql.append("select parentphaseid,phasename,ismantory,description,remark,fixworkflow,sequencekey")
				.append(",phaseorstep,planworkload,planincomepercent,").append("percent,currentphase,initphase,phasetype").append(
						" from pj_phase where phaseid=").append(vo.getPhaseId());
		List listForAll = new Vector();
		try {
			listForAll = manager.executeQueryVector3(sql.toString());
			Iterator It = listForAll.iterator();
			if (It.hasNext()) {
				Hashtable all = (Hashtable) It.next();
				// The template id is copied from the input vo, not read from the row.
				phaseInfo.setMethodtemplateId(vo.getMethodtemplateId());
				phaseInfo.setPhaseName(all.get("phasename".toUpperCase())
						.toString());
				phaseInfo.setRemark(all.get("remark".toUpperCase()).toString());
				phaseInfo.setDescription(all.get("description".toUpperCase())
						.toString());
				String ismantory=all.get("ismantory".toUpperCase()).toString();
				// An empty ismantory or fixworkflow value leaves the PhaseVO's own default instead
				// of failing in parseInt.
				if(ismantory!=null && !ismantory.equals("")){
					phaseInfo.setIsmantory(Integer.parseInt(ismantory));
				}
				String fixWorkflow =all.get("fixworkflow".toUpperCase()).toString();
				if(fixWorkflow!=null && !fixWorkflow.equals("")){
					phaseInfo.setFixworkFlow(Integer.parseInt(fixWorkflow));
				}
				phaseInfo.setInitPhase(Integer.parseInt(all.get("initphase".toUpperCase()).toString()));
				phaseInfo.setParentphaseId(Integer.parseInt(all.get(
						"parentphaseid".toUpperCase()).toString()));
				phaseInfo.setSequencekey(all
						.get("sequencekey".toUpperCase()).toString());
				phaseInfo.setPhaseOrStep(Integer.parseInt(all.get(
						"phaseOrStep".toUpperCase()).toString()));
				phaseInfo.setPhaseId(vo.getPhaseId());
				phaseInfo.setPercent(Double.parseDouble(all.get(
						"percent".toUpperCase()).toString()));
				phaseInfo.setWorkload(Double.parseDouble(all.get(
						"planworkload".toUpperCase()).toString()));
				// planincomepercent is parsed with CommonUtilFunction.parseDouble, while percent
				// and planworkload use Double.parseDouble directly.
				phaseInfo.setCompletepercent(CommonUtilFunction
						.parseDouble(all.get("planincomepercent".toUpperCase())
								.toString()));
				// A second query adds the template's total workload, so the detail view carries
				// both this row's workload and the overall sum.
				phaseInfo.setAllworkload(getAllWorkload(manager, vo
						.getMethodtemplateId()));
				phaseInfo.setCurrentphase(Integer.parseInt(all.get("currentphase".toUpperCase()).toString()));
				phaseInfo.setPhasetype(Integer.parseInt(all.get("phasetype".toUpperCase()).toString()));
			}
		} catch (Exception e) {
			log.error("getPhaseDetail() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql.toString());
			throw new RuntimeException(e);

		}
		return phaseInfo;
	}
	
	/**
	 * 修改阶段
	 */
	public void updateStage(DBManager manager, PhaseVO vo) {
		// Writes the editable fields of one row. Text fields are quote-escaped, and numeric and
		// date values are appended unquoted.
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update pj_phase set phasename=").append("'").append(
				escapeSqlLiteral(vo.getPhaseName())).append("'").append(",description=").append(
				"'").append(escapeSqlLiteral(vo.getDescription())).append("'").append(
				",ismantory=").append(vo.getIsmantory()).append(",fixworkflow=").append(
				vo.getFixworkFlow()).		
				append(",remark=").append("'").append(escapeSqlLiteral(vo.getRemark()))
				.append("'").append(",modifyperson=").append(
						vo.getModifyPerson()).append(",modifydate=")
				.append("").append(DateUtil.convertDate(vo.getModifyDate()))
							.append("").append(",planworkload=").append(
						vo.getWorkload()).append(",percent=").append(
						vo.getPercent())
				.append(",initphase=")
				.append(vo.getInitPhase())
				.append(",phasetype=").append(vo.getPhasetype());
		updateSql.append(" where phaseid=").append(vo.getPhaseId());
		try {
			// The two updates run without their own transaction, so whether they commit together
			// depends on the manager's current auto-commit mode.
			manager.update(updateSql.toString());
			// As in addStage, setting this row as the initial phase clears initphase on every
			// other live row of the template.
			if(vo.getInitPhase()==1){
				manager.update("update pj_phase set initphase=0 where delflag=0 and projectid is null and methodtemplateid="+vo.getMethodtemplateId()+" and phaseid!="+vo.getPhaseId());
			}
		} catch (Exception e1) {
			log.error("updateStage() [message]:" + e1.getMessage()
					+ " [String]:" + e1.toString() + " [sql]:"+ updateSql.toString());
			// Logs the SQL and rethrows the failure unchecked.
			throw new RuntimeException(e1);
		}
	}
}
