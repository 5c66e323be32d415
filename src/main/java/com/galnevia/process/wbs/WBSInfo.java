/*
 * Merges an edited task tree, received as JSON, into a second copy of the tree that the caller
 * supplies. The constructor parses a baseline JSON into tasklist and its depth-first list, and
 * setNewInfo supplies the map and ordered list to merge into. save parses the edited JSON, sorts
 * each task into the add, update, move, dentlist and delete lists, and diffs the id order to find
 * reordered tasks; combine then applies those lists to the supplied list and returns it. The calls
 * must come in that order, because save reads the supplied tree and combine reads what save
 * filled. Touched rows are tagged with negative codes in their estimated field, and wbsCode
 * strings encode the hierarchy by prefix.
 */
package com.galnevia.process.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.wbs.task.TaskDateUtil;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.incava.util.diff.Diff;
import org.incava.util.diff.Difference;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WBSInfo {

	/**
	 * Entries from this class are written under the logger name "FrameService".
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			"FrameService");

	private Map<String, TkAssignmentVO> assignlist = new HashMap<String, TkAssignmentVO>();
	private Map<String, TkRelationVO> linklist = new HashMap<String, TkRelationVO>();
	/**
	 * Baseline tasks parsed by the constructor, keyed by mspWbsID; save checks each saved
	 * positive-id task against this map.
	 */
	private Map<Integer, TaskInfoVO> tasklist = new HashMap<Integer, TaskInfoVO>();
	/**
	 * The same baseline tasks in depth-first pre-order, parents before children; save puts any of
	 * them missing from savetasklist into dellist.
	 */
	private List<TaskInfoVO> searchtasklist = new ArrayList<TaskInfoVO>();

	/**
	 * These four collections mirror the baseline ones but are filled by save from the edited JSON,
	 * where tasks created in the editor carry negative ids.
	 */
	private Map<String, TkAssignmentVO> saveassignlist = new HashMap<String, TkAssignmentVO>();
	private Map<String, TkRelationVO> savelinklist = new HashMap<String, TkRelationVO>();
	private Map<Integer, TaskInfoVO> savetasklist = new HashMap<Integer, TaskInfoVO>();
	private List<TaskInfoVO> savesearchtasklist = new ArrayList<TaskInfoVO>();
	
	/**
	 * Positive ids in depth-first order for the baseline (searchtasklist2) and the saved tree
	 * (savesearchtasklist2); compare diffs these two sequences.
	 */
	private List<Integer> searchtasklist2 = new ArrayList<Integer>();
	private List<Integer> savesearchtasklist2 = new ArrayList<Integer>();
	
	/**
	 * Every saved task placed in any change list, keyed by id; a later entry for the same id
	 * replaces the earlier one.
	 */
	private Map<Integer, TaskInfoVO> chgtasklist = new HashMap<Integer, TaskInfoVO>();
	/**
	 * Saved tasks with negative ids in depth-first order, so a new parent is handled before its
	 * new children.
	 */
	private List<TaskInfoVO> addlist = new ArrayList<TaskInfoVO>();
	/**
	 * Maps a saved task's id to the task visited just before it in depth-first order, across
	 * levels, so a first child maps to its parent. save may also map the first saved task to the
	 * first row of the supplied list.
	 */
	private Map<Integer, TaskInfoVO> prelist = new HashMap<Integer, TaskInfoVO>();
	/**
	 * Maps a task's id to its previous sibling under the same parent; a first child has no entry.
	 * mvTask rewrites entries for the children it detaches.
	 */
	private Map<Integer, TaskInfoVO> brotherlist = new HashMap<Integer, TaskInfoVO>();

	/**
	 * Change lists filled by save and applied by combine in the order add, dentlist, move, update,
	 * delete; one task may sit in several of them.
	 */
	private List<TaskInfoVO> uptlist = new ArrayList<TaskInfoVO>();
	private List<TaskInfoVO> movlist = new ArrayList<TaskInfoVO>();
	private List<TaskInfoVO> dentlist = new ArrayList<TaskInfoVO>();
	private List<TaskInfoVO> dellist = new ArrayList<TaskInfoVO>();

	/**
	 * Tree to merge into, set by setNewInfo and edited in place by combine; newtasklist is keyed
	 * by mspWbsID and newsearchtasklist gives the display order. Rows whose estimated is still
	 * non-negative hold a taskID in parentTaskID, while rows tagged negative here hold an
	 * mspWbsID.
	 */
	Map<Integer, TaskInfoVO> newtasklist;
	List<TaskInfoVO> newsearchtasklist;
	/**
	 * Depth-first predecessor kept in a field, so it carries across recursion levels of
	 * getChildrenNew.
	 */
	TaskInfoVO prevo = null;

	public WBSInfo(int parentid, String parentwbscode, String wbsjson) {
		init(parentid, parentwbscode, wbsjson);
		// TaskDateUtil.hoursofday is static, so this assignment affects every other user of that
		// class; it runs after init, so the conversions inside init use the value that was already
		// set.
		TaskDateUtil.hoursofday=GlobalVariable.hoursOfDay();
	}

	/**
	 * Must come before save: getChildrenNew reads newtasklist for each saved task that exists in
	 * the baseline, and save reads the first row of newsearchtasklist.
	 */
	public void setNewInfo(Map<Integer, TaskInfoVO> newtasklist,
			List<TaskInfoVO> newsearchtasklist) {
		this.newtasklist = newtasklist;
		this.newsearchtasklist = newsearchtasklist;
		
		compareDB();
		
	}

	public void save(long parentid, String parentwbscode, JSONArray tasks) {
		getChildrenNew(parentid, parentwbscode, tasks);
		// With a positive parentid, the first saved task's predecessor becomes the first row of
		// the supplied list, so an added first task lands after that row; the supplied list must
		// then be non-empty.
		if (parentid > 0 && savesearchtasklist.size() > 0) {
			prelist.put(savesearchtasklist.get(0).mspWbsID,
					newsearchtasklist.get(0));
		}
		compare(); //比对得到移动任务
		// Baseline tasks whose ids no longer occur in the saved tree were removed by the edit and
		// are queued for deletion.
		for(TaskInfoVO vo:searchtasklist)
		{
			if (!savetasklist.containsKey(vo.mspWbsID))
			{
				dellist.add(vo);
			}
		}
		
	}

	public List<TaskInfoVO> combine() {
		// Null collections become empty ones, so combine can run without setNewInfo; every
		// newtasklist lookup then misses.
		if(newtasklist==null)
		{
			newtasklist=new HashMap<Integer,TaskInfoVO>();
		}
		if(newsearchtasklist==null)
		{
			newsearchtasklist=new ArrayList<TaskInfoVO>();
		}
		
		TaskInfoVO vo;
		log.info("before combine:");
		for(int i=0;i<newsearchtasklist.size();i++){
			vo=newsearchtasklist.get(i);
			log.info(vo.estimated+",parent="+vo.parentTaskID+",name="+vo.taskName+",mspwbsid="+vo.mspWbsID+",taskid="+vo.taskID+",wbscode="+vo.wbsCode+",seq="+vo.sequenceKey+","+vo.planStartDate);
		}
		
		// Added rows are inserted into newsearchtasklist but never into newtasklist. A task whose
		// parent is missing from newtasklist is therefore placed only when that parent is itself
		// new (negative id) and in the saved tree; one under a missing positive parent is skipped.
		for (TaskInfoVO vo2 : addlist) {
			log.info("add:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+","+newtasklist.containsKey((int)vo2.parentTaskID));

			if (vo2.parentTaskID != 0
					&& !newtasklist.containsKey((int) vo2.parentTaskID)) {
				
				if (vo2.parentTaskID < 0
						&& savetasklist.containsKey((int) vo2.parentTaskID)) {
					// -99 tags an added row. With no predecessor the row goes to the front; when
					// the predecessor is the parent it goes right after the parent; otherwise it
					// goes after the predecessor inside the parent's block.
					vo2.estimated = -99;
					if (!prelist.containsKey(vo2.mspWbsID)) {
						newsearchtasklist.add(0, vo2);
						
					} else if (prelist.get(vo2.mspWbsID).mspWbsID == vo2.parentTaskID) {
						addTask(vo2, vo2.parentTaskID);
					} else {
						addTask(vo2, vo2.parentTaskID, prelist
								.get(vo2.mspWbsID).mspWbsID);
					}
				}

			} else {
				// Root-level tasks and tasks whose parent is in newtasklist are placed by the same
				// three rules.
				vo2.estimated = -99;
				
				if (!prelist.containsKey(vo2.mspWbsID)) {
					newsearchtasklist.add(0, vo2);
					
				} else if (prelist.get(vo2.mspWbsID).mspWbsID == vo2.parentTaskID) {
					addTask(vo2, vo2.parentTaskID);
				} else {
					addTask(vo2, vo2.parentTaskID, prelist
							.get(vo2.mspWbsID).mspWbsID);
				}
			}

		}
		// dentlist rows take their new parent in both the saved and supplied copies and are tagged
		// -95; a row missing from newtasklist, or whose new parent is missing there, is skipped.
		for (TaskInfoVO vo2 : dentlist) {
			log.info("DENT:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);
			
			if (!newtasklist.containsKey(vo2.mspWbsID)) {
				continue;
			}
			if (vo2.parentTaskID==0||newtasklist.containsKey((int) vo2.parentTaskID)) {
				vo2.estimated=-95;
				newtasklist.get(vo2.mspWbsID).estimated = -95;
				newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
				// The old code is kept so the loop below can still find the rows that sat under
				// this task before its code changed.
				String wbscode=newtasklist.get(vo2.mspWbsID).wbsCode;
				// The fixed segment 1001 keeps each code prefixed by its parent's code, which is
				// what isSonTask tests; siblings end up with equal codes. Example: a parent coded
				// "2.3" gives "2.3.1001", and a root-level task gets "1001".
				newtasklist.get(vo2.mspWbsID).wbsCode = vo2.parentTaskID==0?"1001":newtasklist.get((int) vo2.parentTaskID).wbsCode+".1001";
				boolean found=false;
				// Walks forward from the task through its old subtree, stops at the first row
				// outside it, and rebuilds each descendant's code from its parent's current code.
				for(int j=0;j<newsearchtasklist.size();j++)
				{
					TaskInfoVO ovo=newsearchtasklist.get(j);
					
					if (ovo.mspWbsID==vo2.mspWbsID)
					{
						found=true;
					}else if (found)
					{
						if (!isSonTask(ovo.wbsCode, wbscode)){
							break;
						}
						// An untagged row holds a taskID in parentTaskID, so its parent is found
						// by scanning back for a matching taskID; a tagged row holds an mspWbsID,
						// so its parent comes straight from newtasklist.
						if (ovo.estimated>=0)
						{
							for(int k=j;k>=0;k--)
							{
								TaskInfoVO ovo2=newsearchtasklist.get(k);
								if (ovo2.taskID==ovo.parentTaskID)
								{
									ovo.wbsCode=ovo2.wbsCode+".1001";
									break;
								}
							}
						}else
						{
							ovo.wbsCode=newtasklist.get((int) ovo.parentTaskID).wbsCode+".1001";
						}
					}
				}

			} 
		}
		// Moves run as a worklist. One mvTask call can detach the moved row's direct children and
		// return them; the pass then stops, appends them to movlist and starts over on what
		// remains, so children are placed after their parent. Each pass removes the entries it
		// visits.
		boolean next=false;
		List<TaskInfoVO> movlist2=null;
		int mm=0;
		Iterator<TaskInfoVO> it=movlist.iterator();
		while (it.hasNext()) {
			TaskInfoVO vo2=it.next();
			mm++;
			log.info("MOVE:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);

			// Both branches do the same work: tag -97, copy the saved parent into the supplied
			// row, and call mvTask, using the parent-aware form only when the task has a prelist
			// predecessor.
			if (newtasklist.containsKey(vo2.mspWbsID)) {
				if (vo2.parentTaskID!=0&&!newtasklist.containsKey((int) vo2.parentTaskID)) {
					
					vo2.estimated=-97;
					newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
					if (!prelist.containsKey(vo2.mspWbsID)) {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID));
					} else {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					}
				} else {
					
					vo2.estimated=-97;
					newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
					if (!prelist.containsKey(vo2.mspWbsID)) {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID));
					} else {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					}
				}
			}
			it.remove();
			// A non-empty child list ends this pass; an empty or null result lets it go on to the
			// next entry.
			if (movlist2!=null&&movlist2.size()>0)
			{
				next=true;
				break;
			}
		}
		while(next)
		{
			// Later passes always use the parent-aware mvTask, because the returned children
			// already have parentTaskID set to the moved row's mspWbsID.
			movlist.addAll(movlist2);
			movlist2=null;
			next=false;
			Iterator<TaskInfoVO> it2=movlist.iterator();
			while (it2.hasNext()) {
				TaskInfoVO vo2=it2.next();
				mm++;
				log.info("MOVE:name=" + vo2.taskName + ",parent="
						+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);

				if (newtasklist.containsKey(vo2.mspWbsID)) {
					if (vo2.parentTaskID!=0&&!newtasklist.containsKey((int) vo2.parentTaskID)) {
						
						vo2.estimated=-97;
						newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					} else {
						
						vo2.estimated=-97;
						newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					}
				}
				it2.remove();
				if (movlist2!=null&&movlist2.size()>0)
				{
					next=true;
					break;
				}
			}
		}
			
		
		
		// A final pass over whatever movlist still holds, handled as in the first pass.
		Iterator<TaskInfoVO> it3=movlist.iterator();
		while (it3.hasNext()) {
			TaskInfoVO vo2=it3.next();
			mm++;
			log.info("MOVE:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);

			if (newtasklist.containsKey(vo2.mspWbsID)) {
				if (vo2.parentTaskID!=0&&!newtasklist.containsKey((int) vo2.parentTaskID)) {
					
					vo2.estimated=-97;
					newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
					if (!prelist.containsKey(vo2.mspWbsID)) {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID));
					} else {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					}
				} else {
					
					vo2.estimated=-97;
					newtasklist.get(vo2.mspWbsID).parentTaskID=vo2.parentTaskID;
					if (!prelist.containsKey(vo2.mspWbsID)) {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID));
					} else {
						movlist2 = mvTask(mm,newtasklist.get(vo2.mspWbsID),
								vo2.parentTaskID);
					}
				}
			}
			it3.remove();
			if (movlist2!=null&&movlist2.size()>0)
			{
				next=true;
				break;
			}
		}
		
		

		// -96 is written to the saved row first because uptTask copies estimated onto the supplied
		// row along with the other fields.
		for (TaskInfoVO vo2 : uptlist) {
			log.info("UPT:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);
			
			if (!newtasklist.containsKey(vo2.mspWbsID)) {
				continue;
			}
			vo2.estimated=-96;
			uptTask(newtasklist.get(vo2.mspWbsID),vo2);
			
		}
		
		// A deleted task present in the supplied tree is tagged -98 on both copies; one absent
		// from it is tagged -90 on the saved copy only, and newsearchtasklist is left as it is.
		for (TaskInfoVO vo2 : dellist) {
			log.info("DEL:name=" + vo2.taskName + ",parent="
					+ vo2.parentTaskID+",mspWbsID="+vo2.mspWbsID);
			
			if (!newtasklist.containsKey(vo2.mspWbsID)) {
				vo2.estimated=-90;

				continue;
			}
			vo2.estimated=-98;
			newtasklist.get(vo2.mspWbsID).estimated=-98;
			
		}
		
		
		// The result is the supplied newsearchtasklist object itself, now holding the tagged and
		// inserted rows.
		return newsearchtasklist;
	}
	
	private void uptTask(TaskInfoVO oldvo,TaskInfoVO vo)
	{
		// The old tag is saved before estimated is overwritten, because it decides below whether
		// parentTaskID still needs translating.
		int oldest=oldvo.estimated;
		oldvo.estimated=vo.estimated;
		oldvo.planDuration=vo.planDuration;
		oldvo.planStartDate=vo.planStartDate;
		oldvo.planEndDate=vo.planEndDate;
		oldvo.planWorkload=vo.planWorkload;
		oldvo.forecastDuration=vo.forecastDuration;
		oldvo.forecastStartDate=vo.forecastStartDate;
		oldvo.forecastEndDate=vo.forecastEndDate;
		oldvo.forecastWorkload=vo.forecastWorkload;
		oldvo.taskName=vo.taskName;
		oldvo.completePercent=vo.completePercent;
		oldvo.description=vo.description;
		oldvo.remark=vo.remark;
		
		
		// Once tagged, the row's parentTaskID must be an mspWbsID. A row that was already tagged
		// holds one, and a root has parent 0, so only an untagged row needs the lookup below.
		if (oldest<0||oldvo.parentTaskID==0)
		{
			return;
		}
		// Replaces the parent's taskID with that parent row's mspWbsID; if no row matches,
		// parentTaskID stays unchanged.
		for (int j = 0; j < newsearchtasklist.size(); j++) {
			TaskInfoVO ovo = newsearchtasklist.get(j);

			if (ovo.taskID==oldvo.parentTaskID) {
				
				oldvo.parentTaskID=ovo.mspWbsID;

				
				return;
			}
		}		
		
	}

	/**
	 * Pulls the row out of newsearchtasklist, puts it back at the front, and returns the direct
	 * children it re-parents so combine can place them after it.
	 */
	private List<TaskInfoVO> mvTask(int mm,TaskInfoVO vo) {
		List<TaskInfoVO> movlist=new ArrayList<TaskInfoVO>();
		int index=0;
		int i=0;
		TaskInfoVO oldvo = null;
		Iterator<TaskInfoVO> it = newsearchtasklist.iterator();
		while(it.hasNext())
		{
			// i counts the rows visited, so after the break it is the removed row's 1-based
			// position, and i - 1 is the 0-based slot that now holds the next row.
			i++;
			TaskInfoVO ovo=it.next();
			if (ovo.mspWbsID == vo.mspWbsID) {
				oldvo = ovo;
				it.remove();
				
				break;
			}
		}
		log.info("index="+index);
		
		
		vo.estimated=-97;
		if (oldvo != null) {
			oldvo.estimated=-97;
			TaskInfoVO prevo=oldvo;
			// Scans the rows after the removed one while they stay under its code. A direct child
			// is found in either form of parentTaskID, switched to the mspWbsID form, and chained
			// in brotherlist so the later parent-aware move keeps siblings in order; the first
			// child is chained to the moved row itself.
			for (int j = i - 1; j < newsearchtasklist.size(); j++) {
				TaskInfoVO ovo = newsearchtasklist.get(j);

				if (!isSonTask(ovo.wbsCode, oldvo.wbsCode)) {
					if (ovo.mspWbsID == oldvo.mspWbsID) {
						continue;
					} else {
						break;
					}
				} else {
					if (ovo.estimated>=0&&ovo.parentTaskID==oldvo.taskID||
							ovo.estimated<0&&ovo.parentTaskID==oldvo.mspWbsID){
														
						ovo.parentTaskID=oldvo.mspWbsID;
						movlist.add(ovo);
						brotherlist.put(ovo.mspWbsID, prevo);
						prevo=ovo;
					}
				}
			}

			// index stays 0, so the row goes back at the front of the list.
			newsearchtasklist.add(index, oldvo);
		} else {
			newsearchtasklist.add(index, vo);
		}
		
		
		return movlist;
		
	}
	
	/**
	 * Reinserts a row under parenttaskid (an mspWbsID, or 0 for the root) after the subtree of its
	 * previous sibling from brotherlist, or right after the parent when no sibling is recorded or
	 * found, and returns the direct children it detached.
	 */
	private List<TaskInfoVO> mvTask(int mm,TaskInfoVO vo,long parenttaskid) {
		List<TaskInfoVO> movlist=new ArrayList<TaskInfoVO>();
		TaskInfoVO uncle=brotherlist.get(vo.mspWbsID);
		int pretask=0;
		if (uncle==null){
			pretask=0;
		}else{
			pretask=uncle.mspWbsID;
		}
		log.info("pretaskid="+pretask);
		int index=0;
		int i=0;
		int j=0;
		boolean oldfoundparent=false;
		// The root has no row, so with parenttaskid 0 the parent counts as found before the scan
		// starts.
		boolean newfoundparent=parenttaskid==0?true:false;
		boolean newfoundbrother=false;
		boolean oldfoundbrother=false;
		TaskInfoVO ovo=null;
		TaskInfoVO oldvo=null;
		Iterator<TaskInfoVO> it =newsearchtasklist.iterator();
		String parentwbscode="";
		int sonpoint=0;
		// One pass finds the parent, the previous sibling and the moved row. j is the 1-based
		// count of rows visited; i is a 0-based position that stops advancing once the insert
		// point is fixed and steps back when the moved row is removed.
		while(it.hasNext())
		{
			ovo=it.next();
			j++;
			if (ovo.mspWbsID==parenttaskid)
			{
				// Since j is 1-based, index j is the slot right after the parent row. Example: a
				// parent at position 4 gives j = 5.
				index=j;
				log.info("find parent:"+index);
				parentwbscode=ovo.wbsCode;
				newfoundparent=true;
				if (uncle==null)
				{
					newfoundbrother=true;
				}
			}
			// brotherlist lookups are keyed by mspWbsID, so uncle stays null only when no previous
			// sibling was recorded. A null uncle is tested here, so this condition stops
			// before uncle is used.
			if (newfoundparent&&!newfoundbrother&&uncle!=null&&ovo.mspWbsID==uncle.mspWbsID)
			{ //查找前任在的位置
				log.info("find brother:mspwbsid:"+uncle.mspWbsID);
				// The sibling is accepted only if it still sits under the target parent: a tagged
				// row must name parenttaskid directly, and an untagged row must have parent 0 for
				// the root or the taskID of the newtasklist row for parenttaskid.
				if (ovo.estimated<0&&ovo.parentTaskID==parenttaskid)
				{
					index=j;
					newfoundbrother=true;
				}else if(ovo.estimated>=0){
					if (parenttaskid==0&&ovo.parentTaskID==0)
					{
						index=j;
						newfoundbrother=true;
					}else
					{
						TaskInfoVO patask=newtasklist.get((int)parenttaskid);
						
						if (patask!=null)
						{
							if (patask.taskID==ovo.parentTaskID){
								index=j;
								newfoundbrother=true;
							}
						}
					}
					
				}
				log.info("find brother:"+index);
			}
			
			if (ovo.mspWbsID==vo.mspWbsID) { //查找到移动的任务,不再增加自任务
				it.remove();//清除原来的列表
				oldfoundparent=true;
				oldvo=ovo;
				// sonpoint is the removed row's 0-based slot, which now holds the row that
				// followed it; the child scan below starts there.
				sonpoint=j-1;
				if (oldfoundbrother)
				{
					break;
				}
				i--;
			}
			if (!oldfoundbrother&&newfoundparent&&newfoundbrother){
				log.info("find position:"+i);//确定位置
				if (uncle!=null)
				{
					// The insert point follows the sibling's whole subtree: the first later row
					// not under its code, or the end of the list.
					index=newsearchtasklist.size();
					
					for (int k=i+1;k<newsearchtasklist.size();k++)
					{
						TaskInfoVO tvo=newsearchtasklist.get(k);
						log.info("find position:sovo:"+tvo.mspWbsID+","+tvo.wbsCode+",svo:"+ovo.wbsCode);
						if (!isSonTask(tvo.wbsCode, ovo.wbsCode)){
							index=k;
							
							break;
						}
					}

					
				}else
				{
					// With no sibling recorded, i is the parent's position, so the row goes right
					// after the parent.
					index=i+1;
				}
				log.info("find position:"+index);
				oldfoundbrother=true;
				if (oldfoundparent){
					break;
				}
			}
			
			if (!oldfoundbrother)
			{
				i++;
			}
			// Once the moved row is out and the scan leaves the parent's block, nothing later can
			// change the result.
			if (oldfoundparent&&!isSonTask(ovo.wbsCode, parentwbscode)){
				break;
			}
		}
		if (!newfoundparent) //找不到父任务
		{
			TaskInfoVO svo;
			// With the parent missing, the children are detached the same way, the row is coded
			// "1001" because parentwbscode is still empty, and vo is appended at the end.
			vo.estimated=-97;
			log.info("find son:"+sonpoint);
			TaskInfoVO prevo=oldvo;
			for (j = sonpoint; j < newsearchtasklist.size(); j++) {
				svo = newsearchtasklist.get(j);
				log.info("find son:sovo:"+svo.mspWbsID+","+svo.wbsCode+",findt:"+oldvo.wbsCode);
				if (!isSonTask(svo.wbsCode, oldvo.wbsCode)) {
					if (svo.mspWbsID == oldvo.mspWbsID) {
						continue;
					} else {
						break;
					}
				} else {
					if (svo.estimated>=0&&svo.parentTaskID==oldvo.taskID||
							svo.estimated<0&&svo.parentTaskID==oldvo.mspWbsID){
														
						svo.parentTaskID=oldvo.mspWbsID;
						movlist.add(svo);
						brotherlist.put(svo.mspWbsID, prevo);
						prevo=svo;
					}
				}
			}
			oldvo.wbsCode = parentwbscode.length()>0?parentwbscode + ".1001":"1001";
			newsearchtasklist.add(vo);
			return movlist;
		}
		
	
		// When the recorded sibling was not accepted, this walks brotherlist back one sibling at a
		// time and searches from index inside the parent's block; the first one found sets index
		// to the end of its subtree. If the chain runs out, index keeps the slot after the parent.
		boolean firstfound=newfoundbrother||uncle==null;
		while(!firstfound)
		{ //未找到前任的存放位置，则继续查找前任向前的哥哥任务
			uncle=brotherlist.get(uncle.mspWbsID);
			if (uncle==null)
			{
				firstfound=true;
				continue;
			}
			int k=index;
			for(;k<newsearchtasklist.size();k++)
			{
				ovo=newsearchtasklist.get(k);
				if (ovo.mspWbsID==uncle.mspWbsID){
					//找到前任的兄弟则将下一个位置确定
					index=newsearchtasklist.size();
					
					for (int kk=k+1;kk<newsearchtasklist.size();kk++)
					{
						TaskInfoVO tvo=newsearchtasklist.get(kk);
						if (!isSonTask(tvo.wbsCode, ovo.wbsCode)){
							index=kk;
							break;
						}
					}
					firstfound=true;
					break;
				}
				if (!isSonTask(ovo.wbsCode, parentwbscode)){
					break;
				}
			}
			
		}
		TaskInfoVO svo;

		
		int index3=index;
		log.info("index="+index3);
		vo.estimated=-97;
		if (oldvo != null) {
			oldvo.estimated=-97;
			log.info("find son:"+sonpoint);
			TaskInfoVO prevo=oldvo;
			// Children are collected before the row is reinserted, so sonpoint still points at the
			// slot after the removed row.
			for (j = sonpoint; j < newsearchtasklist.size(); j++) {
				svo = newsearchtasklist.get(j);
				log.info("find son:sovo:"+svo.mspWbsID+","+svo.wbsCode+",findt:"+oldvo.wbsCode);
				if (!isSonTask(svo.wbsCode, oldvo.wbsCode)) {
					if (svo.mspWbsID == oldvo.mspWbsID) {
						continue;
					} else {
						break;
					}
				} else {
					if (svo.estimated>=0&&svo.parentTaskID==oldvo.taskID||
							svo.estimated<0&&svo.parentTaskID==oldvo.mspWbsID){
														
						svo.parentTaskID=oldvo.mspWbsID;
						movlist.add(svo);
						brotherlist.put(svo.mspWbsID, prevo);
						prevo=svo;
					}
				}
			}

			oldvo.wbsCode = parentwbscode.length()>0?parentwbscode + ".1001":"1001";
			// List.add(index, e) throws for an index above size, so any index at or past the end
			// appends instead.
			if (index3 >= newsearchtasklist.size()) {
				newsearchtasklist.add(oldvo);
			} else {
				newsearchtasklist.add(index3, oldvo);
			}
		} else {
			vo.wbsCode = parentwbscode.length()>0?parentwbscode + ".1001":"1001";

			if (index3 >= newsearchtasklist.size()) {
				newsearchtasklist.add(vo);
			} else {
				newsearchtasklist.add(index3, vo);
			}
		}

		return movlist;
		
	}

	/**
	 * Inserts vo right after the row whose mspWbsID is ptaskid, or appends when that row is last
	 * or missing. Example: a parent at index 2 of 5 rows puts vo at 3; a missing parent leaves
	 * index at 5, which appends.
	 */
	private void addTask(TaskInfoVO vo, long ptaskid) {

		int index = 0;

		for (index = 0; index < newsearchtasklist.size(); index++) {
			if (newsearchtasklist.get(index).mspWbsID == ptaskid) {
				break;
			}
		}
		if (index >= newsearchtasklist.size() - 1) {
			newsearchtasklist.add(vo);
		} else {
			newsearchtasklist.add(index + 1, vo);
		}
	}

	/**
	 * Inserts vo after its depth-first predecessor inside the parent's block. The first scan finds
	 * the parent (the root counts as found from the start when ptaskid is 0), then looks for
	 * pretaskid until a row falls outside the parent's code.
	 */
	private void addTask(TaskInfoVO vo, long ptaskid, int pretaskid) {

		int index = 0;
		boolean foundparent = ptaskid == 0 ? true : false;
		boolean foundpretask = false;
		int ptaskindex = 0;
		String parentwbscode = "";

		for (index = 0; index < newsearchtasklist.size(); index++) {
			TaskInfoVO oldvo = newsearchtasklist.get(index);
			if (oldvo.mspWbsID == ptaskid) {
				foundparent = true;
				ptaskindex = index;
				parentwbscode = oldvo.wbsCode;
			} else if (foundparent) {
				if (oldvo.mspWbsID == pretaskid) {
					foundpretask = true;
					break;
				} else if (!isSonTask(oldvo.wbsCode, parentwbscode)) {
					break;
				}
			}

		}
		// If the predecessor is not in the block, this steps back through prelist until an earlier
		// predecessor is found there, or until the chain reaches the parent or a task with no
		// entry; those two end cases insert after the row at ptaskindex, which is 0 for the root.
		while (!foundpretask) {
			int pt = pretaskid;
			pretaskid = prelist.get(pt) == null ? (int) ptaskid : prelist.get(
					pretaskid).mspWbsID;
			if (pretaskid == ptaskid) {
				index = ptaskindex;
				break;
			}
			for (index = ptaskindex; index < newsearchtasklist.size(); index++) {
				TaskInfoVO oldvo = newsearchtasklist.get(index);
				if (oldvo.mspWbsID == pretaskid) {
					foundpretask = true;
					break;
				} else if (!isSonTask(oldvo.wbsCode, parentwbscode)) {
					break;
				}
			}
		}
		if (index >= newsearchtasklist.size() - 1) {
			newsearchtasklist.add(vo);
		} else {
			newsearchtasklist.add(index + 1, vo);
		}
	}

	/**
	 * True when the codes are equal or the son code starts with the parent code plus a dot. The
	 * match ignores case. For example, "1.2.3" and "1.2" are sons of "1.2", but "1.20" is not.
	 * Every code is a son of the root's empty code.
	 */
	private boolean isSonTask(String sonwbscode, String parentwbscode) {
		if (parentwbscode.length() == 0) {
			return true;
		} else if (sonwbscode.length() < parentwbscode.length()) {
			return false;
		} else if (sonwbscode.length() == parentwbscode.length()) {
			if (sonwbscode.equalsIgnoreCase(parentwbscode)) {
				return true;
			} else {
				return false;
			}
		} else {
			if (sonwbscode.substring(0, parentwbscode.length() + 1)
					.equalsIgnoreCase(parentwbscode + ".")) {
				return true;
			} else {
				return false;
			}
		}

	}

	private int getWBSID(String strname) {

		// Ids for tasks created in the editor carry the prefix "T_" and become negative: "T_12"
		// gives -12 and "45" gives 45. Integer.parseInt throws NumberFormatException for other
		// text.
		if (strname.startsWith("T_")) {
			return -Integer.parseInt(strname.substring(2));
		} else {
			return Integer.parseInt(strname);
		}

	}

	/**
	 * Reads one level of the edited JSON into rows, records each in the save collections, sorts it
	 * against the baseline, and recurses into non-leaf nodes after the node itself, which yields
	 * depth-first pre-order.
	 */
	private void getChildrenNew(long parentTaskID, String parentWBSCode,
			JSONArray children) {
		JSONObject node;
		TaskInfoVO pvo = null;
		int seq = 1;
		for (int i = 0; i < children.size(); i++) {
			node = children.getJSONObject(i);
			TaskInfoVO vo = new TaskInfoVO();
			vo.mspWbsID = getWBSID(node.getString("Id"));
			vo.taskName = node.getString("Name");
			// PercentDone arrives as a percentage, so "50" becomes 0.5.
			vo.completePercent = Double.parseDouble(node
					.getString("PercentDone")) / 100;
			if (node.getBoolean("leaf")) {
				vo.sonflag = 0;
			} else {
				vo.sonflag = 1;
			}
			vo.planStartDate = TaskDateUtil.convertStartDate(node
					.getString("StartDate"));
			vo.planEndDate = TaskDateUtil.convertFinishDateFromJson(node
					.getString("EndDate"));
			vo.planDuration = TaskDateUtil.convertFromJsonDuration(node
					.getString("Duration"));
			// A zero duration forces the end date to the start date; metatype 1 is set further
			// down for the same case.
			if (vo.planDuration == 0 ) {
				vo.planEndDate=vo.planStartDate;
			}
			vo.planWorkload = TaskDateUtil.convertFromJsonWorkload(node
					.getString("WorkLoad"));
			vo.forecastStartDate = TaskDateUtil.convertStartDate( node
					.getString("BaselineStartDate"));
			vo.forecastEndDate = TaskDateUtil.convertFinishDate( node
					.getString("BaselineEndDate"));
			vo.forecastWorkload = TaskDateUtil
					.convertFromJsonWorkload(node
							.getString("BaselineWorkLoad"));
			// Missing baseline values fall back to the plan: an empty baseline end takes the plan
			// end, and an empty baseline start takes the plan start and duration, plus the plan
			// workload when the baseline workload is not positive.
			if (vo.forecastEndDate.length()==0)
			{
				vo.forecastEndDate=vo.planEndDate;
			}
			if (vo.forecastStartDate.length()==0){
				vo.forecastStartDate=vo.planStartDate;
				vo.forecastDuration=vo.planDuration;
				if (vo.forecastWorkload<=0){
					vo.forecastWorkload=vo.planWorkload;
				}
			}else{

				vo.forecastDuration=TaskDateUtil
						.convertFromJsonDuration( node
								.getString("BaselineDuration"));
				vo.forecastWorkload = TaskDateUtil
						.convertFromJsonWorkload(node
								.getString("BaselineWorkLoad"));
			}
			vo.parentTaskID = parentTaskID;
			// seq advances only for existing tasks, so a new task shares the code of the next
			// existing sibling. Example under "2" with children 5, T_1, 7: they get "2.1", "2.2"
			// and "2.2".
			vo.wbsCode = parentWBSCode.length() > 0 ? String.valueOf(parentWBSCode
					+ "." + seq) : String.valueOf(seq);
			if (vo.mspWbsID > 0) {
				seq++;// 忽略新建的任务可以
			}
			// Resource ids go into remark and dependency text into description, each as an empty
			// string when absent, so uptdata can call equals on them.
			if (node.getString("ResIds").length() > 0) {
				vo.remark = node.getString("ResIds");
			} else {
				vo.remark = "";
			}
			if (node.getString("DependencyTask").length() > 0) {
				vo.description = node.getString("DependencyTask");
			} else {
				vo.description = "";
			}
			if (vo.planDuration == 0){
				vo.metatype=1;
			}else{
				vo.metatype=0;
			}
			vo.actualStartDate = TaskDateUtil
					.convertStartDate( node
							.getString("RealStartDate"));
			vo.actualEndDate = TaskDateUtil
			.convertFinishDate( node
					.getString("RealEndDate"));
			
			
			// Copies each field of workitem 31's editview form, by name, from the node into
			// fldval; the configuration is looked up again for every node.
			WorkitemView form=new WorkitemConfiguration().getWorkitem(31).getView("editview");
			if (form!=null)
			{
				List fldlist=form.getFieldList();
				if (fldlist!=null)
				{
					for(int j=0;j<fldlist.size();j++)
					{
						WorkitemFormField fld=(WorkitemFormField)fldlist.get(j);
						vo.fldval.put(fld.getName(), node.getString(fld.getName()));
					}
				}
			}
			savetasklist.put(vo.mspWbsID, vo);
			savesearchtasklist.add(vo);
			if (vo.mspWbsID < 0) {	//新建的任务
				addlist.add(vo);
				chgtasklist.put(vo.mspWbsID, vo);
			} else {
				// Only positive ids enter the diff sequence, so a new task is never reported as
				// reordered.
				savesearchtasklist2.add(vo.mspWbsID);
				TaskInfoVO oldvo = tasklist.get(vo.mspWbsID);
				if (oldvo==null)
				{ //平台上不存在
					dellist.add(vo);
					chgtasklist.put(vo.mspWbsID, vo);
				}
				else
				{
					if (uptdata(oldvo, vo)) { //更新了数据
						uptlist.add(vo);
						chgtasklist.put(vo.mspWbsID, vo);
					}
					if (movdata(oldvo, vo)) { //移动了数据
						// A changed parent goes into dentlist and movlist only when the new parent
						// is a positive id present in newtasklist; otherwise the task is queued
						// for deletion.
						if (vo.parentTaskID>0&&newtasklist.containsKey((int)vo.parentTaskID))
						{
							dentlist.add(vo);
							movlist.add(vo);
							chgtasklist.put(vo.mspWbsID, vo);
						}else
						{
							dellist.add(vo);
							chgtasklist.put(vo.mspWbsID, vo);
						}
					}else if (dentdata(oldvo, vo))
					{
						dentlist.add(vo);
						chgtasklist.put(vo.mspWbsID, vo);
					}
					// A baseline task missing from the supplied tree is queued for deletion as
					// well, even if it was sorted into another list above.
					if (newtasklist.get(vo.mspWbsID)==null)
					{
						dellist.add(vo);
						chgtasklist.put(vo.mspWbsID, vo);

					}
				}
			}

			// The first node of a level gets a prelist entry, its parent, but no brotherlist
			// entry, since pvo starts null at each level.
			if (prevo != null) {
				prelist.put(vo.mspWbsID, prevo);
			}
			if (pvo != null) {
				brotherlist.put(vo.mspWbsID, pvo);
			}
			prevo = vo;
			pvo = vo;
			// Children are read after the node is registered; metatype 4 is set after the
			// recursion and replaces the 0 or 1 set above.
			if (vo.sonflag == 1) {

				getChildrenNew(vo.mspWbsID, vo.wbsCode, node
						.getJSONArray("children"));
				vo.metatype=4;
			}

		}

	}

	/**
	 * Finds reordered tasks by diffing the two id sequences. Each Difference gives an inclusive
	 * deleted range in the baseline and an added range in the saved list, where an end of -1 means
	 * empty. An id that is both deleted and added kept its identity but changed place. Example:
	 * [1,2,3] against [2,1,3] keeps two ids in common, and the third lands in both ranges.
	 */
	private void compare() {
		Vector addid = new Vector();
		Vector delid = new Vector();

		Diff<Integer> diff = new Diff<Integer>(searchtasklist2, savesearchtasklist2);

		TaskInfoVO vo;
		TaskInfoVO oldvo=null;
		for (Difference diffs : diff.diff()) {
			int delstart = diffs.getDeletedStart();
			int delend = diffs.getDeletedEnd();
			int addstart = diffs.getAddedStart();
			int addend = diffs.getAddedEnd();
			if (delend != -1) {
				for (int ii = delstart; ii <= delend; ii++) {
					delid.add(searchtasklist2.get(ii));
				}
			}

			if (addend != -1) {
				for (int ii = addstart; ii <= addend; ii++) {
					addid.add(savesearchtasklist2.get(ii));
				}
			}

		}

		for (int i = 0; i < delid.size(); i++) {
			if (addid.contains(delid.get(i))) {
				vo = savetasklist.get(delid.get(i));
				oldvo = tasklist.get(vo.mspWbsID);

				// Only ids present in both the saved and baseline maps are added to movlist.
				if (vo != null && oldvo != null) {
					movlist.add(vo);
					chgtasklist.put(vo.mspWbsID, vo);

				}
			}
		}
	}

	private void compareDB()
	{
	}

	private boolean dentdata(TaskInfoVO oldvo,TaskInfoVO vo)
	{
		return false;
	}
	
	private int getIndex(String wbscode)
	{
		// Returns the last segment of a code as a number: "2.3.7" gives 7 and "4" gives 4;
		// parseInt throws on a non-numeric segment.
		int i=wbscode.lastIndexOf(".");
		if (i<0){
			return Integer.parseInt(wbscode);
		}
		
		return Integer.parseInt(wbscode.substring(i+1));
	}
	
	private boolean movdata(TaskInfoVO oldvo, TaskInfoVO vo) {
		// A task counts as moved when its parent id differs, whatever its place among siblings.
		if (oldvo.parentTaskID != vo.parentTaskID)
				return true;
		return false;

	}

	private boolean uptdata(TaskInfoVO oldvo, TaskInfoVO vo) {
		log("oldvo=",oldvo);
		log("   vo=",vo);
		// Returns true at the first field that differs. Doubles are compared exactly, and the
		// name, dates, description and remark on the baseline row must be non-null for equals to
		// be called.
		if (!oldvo.taskName.equals(vo.taskName)) {
			return true;
		}
		if (oldvo.planDuration != vo.planDuration) {
			return true;
		}
		if (!oldvo.planStartDate.equals(vo.planStartDate)) {
			return true;
		}
		if (!oldvo.planEndDate.equals(vo.planEndDate)) {
			return true;
		}
		if (oldvo.planWorkload != vo.planWorkload) {
			return true;
		}
		if (oldvo.completePercent != vo.completePercent) {
			return true;
		}
		
		if (!oldvo.description.equals(vo.description)) {
			return true;
		}
		if (!oldvo.remark.equals(vo.remark)) {
			return true;
		}
		if (oldvo.forecastDuration != vo.forecastDuration) {
			return true;
		}
		if (!oldvo.forecastStartDate.equals(vo.forecastStartDate)) {
			return true;
		}
		if (!oldvo.forecastEndDate.equals(vo.forecastEndDate)) {
			return true;
		}
		if (oldvo.forecastWorkload != vo.forecastWorkload) {
			return true;
		}
		
		return false;

	}

	private void log(String title,TaskInfoVO vo)
	{
	}
	
	private void init(int parentTaskID, String parentWBSCode, String wbsjson) {
		JSONObject json = JSONObject.fromObject(wbsjson);
		
		// With a positive parentTaskID, the first element of tasks is the subtree root: its Id
		// becomes the parent of its children, and the root itself is not stored. Otherwise the
		// whole tasks array is read under parentTaskID.
		if (parentTaskID>0)
		{
		
			JSONArray children2=json.getJSONArray("tasks");
			if (children2.size()>0){
				JSONObject tnode=children2.getJSONObject(0);
				int did=Integer.parseInt(tnode.getString("Id"));
				if (!tnode.getBoolean("leaf")){
					JSONArray children = tnode.getJSONArray("children");
					getChildren(did, parentWBSCode, children);
				}
			}
		}else //处理导入所有记录
		{
			
			getChildren(parentTaskID, parentWBSCode, json.getJSONArray("tasks"));
			
		}

	}

	/**
	 * Parses like getChildrenNew, except that ids are plain integers, codes use each node's
	 * position (i + 1) at its level, and rows go only into tasklist, searchtasklist and
	 * searchtasklist2, with no sorting into change lists.
	 */
	private void getChildren(long parentTaskID, String parentWBSCode,
			JSONArray children) {
		JSONObject node;
		for (int i = 0; i < children.size(); i++) {
			
			node = children.getJSONObject(i);
			TaskInfoVO vo = new TaskInfoVO();
			vo.mspWbsID = Integer.parseInt(node.getString("Id"));
			vo.taskName = node.getString("Name");
			vo.completePercent = Double.parseDouble(node
					.getString("PercentDone")) / 100;
			if (node.getBoolean("leaf")) {
				vo.sonflag = 0;
			} else {
				vo.sonflag = 1;
			}
			vo.planStartDate = TaskDateUtil.convertStartDate(node
					.getString("StartDate"));
			vo.planEndDate = TaskDateUtil.convertFinishDateFromJson(node
					.getString("EndDate"));
			vo.planDuration = TaskDateUtil.convertFromJsonDuration(node
					.getString("Duration"));
			if (vo.planDuration == 0) {
				vo.planEndDate=vo.planStartDate;
			}
			vo.planWorkload = TaskDateUtil.convertFromJsonWorkload(node
					.getString("WorkLoad"));

			vo.forecastStartDate = TaskDateUtil.convertStartDate( node
					.getString("BaselineStartDate"));
			vo.forecastEndDate = TaskDateUtil.convertFinishDate(
					 node.getString("BaselineEndDate"));
			vo.forecastWorkload = TaskDateUtil
					.convertFromJsonWorkload(node
							.getString("BaselineWorkLoad"));
			if (vo.forecastEndDate.length()==0)
			{
				vo.forecastEndDate=vo.planEndDate;
			}
			if (vo.forecastStartDate.length()==0){
				vo.forecastStartDate=vo.planStartDate;
				vo.forecastDuration=vo.planDuration;
				if (vo.forecastWorkload<=0){
					vo.forecastWorkload=vo.planWorkload;
				}
			}else{

				vo.forecastDuration=TaskDateUtil
						.convertFromJsonDuration( node
								.getString("BaselineDuration"));
				vo.forecastWorkload = TaskDateUtil
						.convertFromJsonWorkload(node
								.getString("BaselineWorkLoad"));
			}

			vo.parentTaskID = parentTaskID;
			vo.wbsCode = parentWBSCode.length() > 0 ? String.valueOf(parentWBSCode
					+ "." + (i + 1)) : String.valueOf((i + 1));
			if (node.getString("ResIds").length() > 0) {
				vo.remark = node.getString("ResIds");
			} else {
				vo.remark = "";
			}
			if (node.getString("DependencyTask").length() > 0) {
				vo.description = node.getString("DependencyTask");
			} else {
				vo.description = "";
			}
			if (vo.planDuration == 0){
				vo.metatype=1;
			}else{
				vo.metatype=0;
			}
			vo.actualStartDate = TaskDateUtil
			.convertStartDate( node
					.getString("RealStartDate"));
			vo.actualEndDate = TaskDateUtil
			.convertFinishDate( node
					.getString("RealEndDate"));
			
			WorkitemView form=new WorkitemConfiguration().getWorkitem(31).getView("editview");
			if (form!=null)
			{
				List fldlist=form.getFieldList();
				if (fldlist!=null)
				{
					for(int j=0;j<fldlist.size();j++)
					{
						WorkitemFormField fld=(WorkitemFormField)fldlist.get(j);
						vo.fldval.put(fld.getName(), node.getString(fld.getName()));
					}
				}
			}
		
			tasklist.put(vo.mspWbsID, vo);
			searchtasklist.add(vo);
			searchtasklist2.add(vo.mspWbsID);
			if (vo.sonflag == 1) {

				getChildren(vo.mspWbsID, vo.wbsCode, node
						.getJSONArray("children"));
				vo.metatype=4;
			}

		}

	}

}
