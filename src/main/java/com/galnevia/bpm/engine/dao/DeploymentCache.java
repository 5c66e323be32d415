/*
 * Keeps one row per process definition in processdefinition_cache, holding the model editor JSON
 * copied from act_ge_bytearray and the URL of a PNG diagram written under the web root. It also
 * answers lookups against the engine's execution, task and history tables. Every database method
 * takes the class lock and uses one static connection: it reopens that connection through
 * initConnection and closes it again in clear, so calls never overlap. Query failures, including a
 * query that finds no row, are logged and turned into empty, zero or null results rather than
 * thrown. The JSON helpers walk the editor model's childShapes arrays by stencil id, resourceId
 * and overrideid.
 */
package com.galnevia.bpm.engine.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

/**
 * 流程部署后在表processdefinition_cache缓存模型json，流程图等
 *
 */
public class DeploymentCache {
	/**
	 * Shared by every instance and every thread; access is serialized by synchronizing on
	 * DeploymentCache.class, and clear closes it after each call.
	 */
	private static Connection con;
	
	// stencil必须为以下类型才添加到map里面记录
	private static Pattern stencil = Pattern.compile("^(BPMNDiagram|StartNoneEvent|StartTimerEvent|StartMessageEvent|StartSignalEvent|StartErrorEvent|EndNoneEvent|EndErrorEvent|SubProcess|EventSubProcess|" +
			"CallActivity|Pool|Lane|BusinessRule|MailTask|ManualTask|ReceiveTask|ScriptTask|SendTask|ServiceTask|UserTask|ExclusiveGateway|ParallelGateway|InclusiveGateway|EventGateway|" +
			"BoundaryTimerEvent|BoundaryErrorEvent|BoundarySignalEvent|" +
			"CatchSignalEvent|CatchTimerEvent|CatchMessageEvent|ThrowSignalEvent|ThrowNoneEvent|" +
			"SequenceFlow|TextAnnotation)$");
	
	static{
		// Opens the connection once at class load; later calls reopen it on demand because clear
		// closes it.
		initConnection();
	}
	private static void initConnection(){
		try {
			// Reuses the connection only while it is open; a null or closed one is replaced. If
			// opening fails, con keeps its old value, so the caller's next prepareStatement throws
			// inside its own try.
			if(con != null && !con.isClosed()) return;
			con = new DBManager().newConnection();
		} catch (SQLException e1) {
			Log.error("初始化连接失败：", e1);
			e1.printStackTrace();
		}
	}
	public Connection getCond(){
		return con;
	}
	
	/**
	 * Adds a shape's properties to res under its resourceId and recurses into its childShapes. A
	 * shape whose stencil id is not in the pattern is skipped along with its whole subtree, even
	 * if its children would match.
	 */
	private void forEach(JSONObject j,JSONObject res){
		String type = j.getJSONObject("stencil").getString("id");
		Matcher m = stencil.matcher(type);
		
		if(m.matches()){
			res.put(j.getString("resourceId"), j.getJSONObject("properties"));
			JSONArray cs = j.getJSONArray("childShapes");
			for(int i=0,len=cs.size();i<len;i++){
				JSONObject cj = cs.getJSONObject(i);
				forEach(cj, res);
			}
		}
		
	}
	
	/**
	 * 根据执行表的id获取父执行id
	 * @param exId
	 * @return
	 */
	public String getParentExId(String exId){
		synchronized(DeploymentCache.class){
		String sql = "select s.parent_id_ from act_ru_execution s where s.id_=?";
		PreparedStatement st = null;
		ResultSet rs = null;
		String id = null;
		
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, exId);
			rs = st.executeQuery();
			// With no matching row, next() returns false and getString throws; the error is logged
			// and null is returned.
			rs.next();
			id = rs.getString("parent_id_");
		}catch(Exception e){
			Log.error("获取父exId失败：",e);
		}finally{
			clear(rs, st);
		}
		return id;
		}
	}

	public void cacheModel(String modelId, String pid, byte[] img) {
		synchronized(DeploymentCache.class){
		// Looks up the editor source bytes of the model through
		// act_re_model.EDITOR_SOURCE_VALUE_ID_.
		String sql = "select b.bytes_ from act_ge_bytearray b where b.ID_=(select a.EDITOR_SOURCE_VALUE_ID_ from act_re_model a where a.ID_=? )";
		PreparedStatement st = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			initConnection();
			st = con.prepareStatement(sql);
			st.setString(1, modelId);
			rs = st.executeQuery();
			rs.next();
			Blob bb = rs.getBlob("bytes_");
			// The PNG is written to disk before the insert. If writing fails, url is null and the
			// row is still inserted with a null img.
			String url = genImagUrl(pid, img);
			
			pst = con.prepareStatement("insert into processdefinition_cache(pid,modelbytes,img) values(?,?,?)");
			pst.setString(1, pid);
			pst.setBlob(2, bb);
			pst.setString(3, url);
			pst.execute();
			
			if(pst!=null){
				pst.close();
			}
			
		}catch(Exception e){
			Log.error("缓存模型失败：",e);
		}finally{
			try{
				if(pst != null) pst.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
			clear(rs, st);
		}
		}
	}
	public String  getCacheModel(String id){
		synchronized(DeploymentCache.class){
		String sql = "select modelbytes from processdefinition_cache where pid =?";
		PreparedStatement st = null;
		ResultSet rs = null;
		// Stays empty when the pid has no cache row or reading fails.
		String json = "";
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, id);
			rs = st.executeQuery();
			rs.next();
			Blob bb = rs.getBlob("modelbytes");
			// Blob offsets start at 1; the cast to int limits readable models to Integer.MAX_VALUE
			// bytes.
			json = new String(bb.getBytes(1l, (int)bb.length()), "utf-8");
		}catch(Exception e){
			Log.error("获取缓存模型失败：",e);
			e.printStackTrace();
		}finally{
			clear(rs, st);
		}
		return json;
		}
	}
	/**
	 * Despite the parameter name, the argument is parsed directly as JSON text, not looked up by
	 * id.
	 */
	public JSONObject getJSONById(String json){
		return JSONObject.fromObject(json);
	}
	public JSONObject getModelJSON(String modelId) {
		synchronized(DeploymentCache.class){
		String sql = "select bytes_ from act_ge_bytearray where id_ =(select a.editor_source_value_id_ from act_re_model a where a.ID_=?)";
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, modelId);
			rs = st.executeQuery();
			rs.next();
			Blob bb = rs.getBlob("bytes_");
			String json = new String(bb.getBytes(1l, (int)bb.length()), "utf-8");
			JSONObject j = JSONObject.fromObject(json);
			// Echoes the whole model JSON to standard output on every call.
			System.out.println(j.toString());
			return j;
		}catch(Exception e){
			Log.error("获取缓存模型失败：",e);
			e.printStackTrace();
		}finally{
			clear(rs, st);
		}
		// Reached only on failure, so callers get an empty object instead of null.
		return new JSONObject();
		}
	}
	/**
	 * Closes the shared connection as well as the statement and result set, which is why every
	 * database method starts with initConnection.
	 */
	private void clear(ResultSet rs,Statement st) {
		try{
			if(con !=null) con.close();
			if(rs != null)rs.close();
			if(st != null)st.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static JSONObject genFlowJSON(JSONObject shape) {
		JSONObject json = new JSONObject();
		
		
		return json;
	}
	public static JSONObject genActivitiJSON(JSONObject shape) {
		JSONObject json = new JSONObject();
		
		
		return json;
	}
	/**
	 * Maps each top-level shape's overrideid to its resourceId, or the resourceId to itself when
	 * overrideid is blank. Nested shapes are not visited. The argument is model JSON text, passed
	 * to getJSONById.
	 */
	private JSONObject getResouceIdMap(String pid) {
		JSONObject json = getJSONById(pid);
		JSONObject jsonMap = new JSONObject();
		
		JSONArray shapes = json.getJSONArray("childShapes");
		for(int i=0;i<shapes.size();i++){
			JSONObject shape=shapes.getJSONObject(i);
			String overridId = shape.getJSONObject("properties").getString("overrideid");
			String resouceId = shape.getString("resourceId");
			if(overridId != null && !overridId.trim().equals("")){
				jsonMap.put(overridId, resouceId);
			}else{
				jsonMap.put(resouceId, resouceId);
			}
			
		}
		return jsonMap;
	}
	public void delCache(String pid) {
		synchronized(DeploymentCache.class){
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			// Reads the image URL first; that call closes the connection, and initConnection below
			// reopens it.
			String img = getProcessImg(pid);
			if(img != null) delProcessDefImag(img);
			String sql = "delete processdefinition_cache where pid=?";
			initConnection();
			// Autocommit is switched off only around this delete and restored after the commit; on
			// failure the connection is closed by clear anyway.
			con.setAutoCommit(false);
			st= con.prepareStatement(sql);
			st.setString(1, pid);
			st.execute();
			con.commit();
			con.setAutoCommit(true);
		}catch(Exception e){
			Log.error("删除模型缓存失败：",e);
			e.printStackTrace();
		}finally{
			clear(rs, st);
		}
		}
	}
	/**
	 * 获取overridId对应的resouceId
	 * @param pid
	 * @param ids
	 * @return
	 */
	public JSONObject getResouceId(String pid, Object ids) {
		JSONObject map = getResouceIdMap(pid);
		JSONObject jsonMap = new JSONObject();
		String[] ida ;
		// ids is either a String[] or any object whose toString is used as a single id; for
		// example "approve" yields {"approve": <its resourceId>}.
		if(ids instanceof String[]){
			ida = (String[])ids;
		}else{
			ida = new String[]{ids.toString()};
		}
		for(int i=0;i<ida.length;i++){
			String resourceId = map.getString(ida[i]);
			jsonMap.put(ida[i], resourceId);
		}
		return jsonMap;
	}
	/**
	 * 根据流程模型JSON对象，以及类型数组获取活动对象
	 * @param json
	 * @param types
	 * @return
	 */
	public Map<String, JSONArray> getActivitiesByType(JSONObject json,String[] types) {
		// Every requested type gets a key, even with no matches: types {"UserTask","ServiceTask"}
		// on a model with only user tasks gives ServiceTask an empty array. Only top-level shapes
		// are scanned.
		Map<String, JSONArray> tas = new HashMap<String, JSONArray>();
		JSONArray shapes = json.getJSONArray("childShapes");
		for(int i=0;i<shapes.size();i++){
			JSONObject shape=shapes.getJSONObject(i);
			for(int j=0;j<types.length;j++){
				String type = types[j];
				if(tas.get(type) == null){
					tas.put(type, new JSONArray());
				}
				if(shape.getJSONObject("stencil").getString("id").equals(type)){
					tas.get(type).add(shape);
				}
			}
		}
		return tas;
	}
	/**
	 * 流程定义img物理存储路径
	 * @return
	 * @throws Exception
	 */
	private String getImgPath() throws Exception{
		// Physical directory matching the /project/bpm/engine/processDefImg/ URL returned by
		// genImagUrl; it is created on first use.
		String imgPath =GlobalVariable.realRootPath+"/bpm/engine/processDefImg/";
		File f = new File(imgPath);
		if(!f.exists()){
			f.mkdirs();
		}
		return f.getPath();
	}
	private void delProcessDefImag(String str){
		// Turns a stored URL back into a file path: "/project/bpm/engine/processDefImg/a-1-7.png"
		// becomes realRootPath + "/bpm/engine/processDefImg/a-1-7.png". A missing file is ignored.
		String path = GlobalVariable.realRootPath+str.replace("/project/bpm/", "/bpm/");
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
	}
	/**
	 * 生成流程定义图片url
	 * @param pid
	 * @param imgBytes
	 * @return 返回url
	 * @throws IOException 
	 */
	private String genImagUrl(String pid, byte[] imgBytes) throws IOException{
		String url = null;
		//复制文件
		InputStream in = null;
		FileOutputStream out = null;
		try {
			String dir = getImgPath();
			// Colons are replaced so the id can serve as a file name: pid "leave:1:2504" gives
			// "leave-1-2504.png".
			String fileName = pid.replaceAll(":", "-") + ".png";
			
			File img = new File(dir+"/"+fileName);
			in = new ByteArrayInputStream(imgBytes);
			out = new FileOutputStream(img);
			byte[] cbuf = new byte[1024];
			int n = 0;
			while((n=in.read(cbuf))!= -1){
				out.write(cbuf, 0, n);
			}
			in.close();
			out.close();
			// Set only after the whole image was written, so any failure returns null.
			url = "/project/bpm/engine/processDefImg/"+fileName;
		} catch (Exception e) {
			Log.error("生成流程图片失败：",e);
			e.printStackTrace();
		}finally{
			if(in != null){
				in.close();
			}
			if(out != null){
				out.close();
			}
		}
		return url;
	}

	public void genProcessImag(String pid) throws Exception {
		synchronized(DeploymentCache.class){
		// Finds the diagram resource of the deployed definition by joining on deployment id and
		// the definition's diagram resource name.
		String sql = "select b.name_,b.bytes_ from act_ge_bytearray b,act_re_procdef p where p.deployment_id_=b.deployment_id_ and p.dgrm_resource_name_=b.name_ and p.id_=?";
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, pid);
			rs = st.executeQuery();
			rs.next();
			Blob bb = rs.getBlob("bytes_");
		
			String url = genImagUrl(pid, bb.getBytes(1l, (int)bb.length()));
			// Leaves the cache row unchanged when the image could not be written; the finally
			// block still closes everything.
			if(url == null) return;
			//存储img路径到processdefinition_cache表中
			sql = "update processdefinition_cache set img=? where pid=?";
			PreparedStatement ust = con.prepareStatement(sql);
			ust.setString(1, url);
			ust.setString(2, pid);
			ust.executeUpdate();
			ust.close();
		}catch(Exception e){
			Log.error("生成流程图片失败：",e);
			e.printStackTrace();
		}finally{
			clear(rs, st);
		}
		}
	}

	/**
	 * 获取流程定义图片
	 * @param pid
	 * @return
	 */
	public String getProcessImg(String pid) {
		synchronized(DeploymentCache.class){
		String sql = "select img from processdefinition_cache where pid=?";
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, pid);
			rs = st.executeQuery();
			rs.next();
			String img= rs.getString("img");
			return img;
		}catch(Exception e){
			Log.error("获取流程图片失败：",e);
			e.printStackTrace();
		}finally{
			clear(rs, st);
		}
		// Returned when the pid has no row or the query fails; delCache then skips file deletion.
		return null;
		}
	}
	public List<String> getTasksByParentExId(String pEid) {
		synchronized(DeploymentCache.class){
		// Collects historic task ids whose execution is a direct child of the given parent
		// execution; an empty list means none or a failure.
		String sql = "select id_ from act_hi_taskinst where execution_id_ in(select e.id_ from act_ru_execution e where parent_id_ =?)";
		PreparedStatement st = null;
		ResultSet rs = null;
		List<String> ts  = new ArrayList<String>();
		try{
			initConnection();
			st= con.prepareStatement(sql);
			st.setString(1, pEid);
			rs = st.executeQuery();
			while(rs.next()){
				ts.add(rs.getString("id_"));
			}
		}catch(Exception e){
			Log.error("",e);
			return ts;
		}finally{
			clear(rs, st);
		}
		return ts;
		}
	}
	/**
	 * 统计父执行下处于当前节点及其他节点的子执行数
	 * @param peid
	 * @return 如：{cur:0,other:0}
	 */
	public JSONObject getParentExOtherChilNum(String peid, String taskDefKey) {
		synchronized(DeploymentCache.class){
		int otherNum = 0;
		int curNum = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			initConnection();
			// The two counts split the children of one parent execution by whether their act_id_
			// equals taskDefKey; for example three children at "review" and one at "approve" with
			// taskDefKey "review" give {cur:3, other:1}.
			st = con.prepareStatement("select count(*) from act_ru_execution where parent_id_=? and act_id_<>?");
			// A null argument throws here. The exception is caught and logged, and both counts are
			// returned as 0.
			st.setString(1, peid.trim());
			st.setString(2, taskDefKey.trim());
			rs = st.executeQuery();
			if(rs.next()){
				otherNum = rs.getInt(1);
			}
			// Closed here because st and rs are reassigned for the second query, and clear only
			// closes the last pair.
			rs.close();
			st.close();
			st = con.prepareStatement("select count(*) from act_ru_execution where parent_id_=? and act_id_=?");
			st.setString(1, peid.trim());
			st.setString(2, taskDefKey.trim());
			rs = st.executeQuery();
			if(rs.next()){
				curNum = rs.getInt(1);
			}
		} catch (Exception e) {
			Log.error("统计子执行数失败：", e);
		}finally{
			clear(rs, st);
		}
		JSONObject res = new JSONObject();
		res.put("cur", curNum);
		res.put("other", otherNum);
		return res;
		}
	}
	/**
	 * 获取同一父执行下其他待处理任务对应的流程步骤
	 * @param parentExId
	 * @return
	 */
	public JSONArray getOtherParaTasks(String parentExId){
		synchronized(DeploymentCache.class){
		// Matches map_flowstep.stepcode against the ids of the active tasks of all child
		// executions of the parent.
		String sql = "select * from map_flowstep where stepcode in(select id_ from act_ru_task where execution_id_ in(select id_ from act_ru_execution where parent_id_=?))";
		int otherNum = 0;
		int curNum = 0;
		Vector res = new Vector();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			initConnection();
			st = con.prepareStatement(sql);
			st.setString(1, parentExId);
			rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int cols = md.getColumnCount();
			while(rs.next()){
				Hashtable ht = new Hashtable();
				for(int i=1;i<=cols;i++){
					Object v = rs.getObject(i);
					if(v != null){
						// Keys are upper-cased column labels and null columns are left out, so
						// FLOWID, STEPID and STEPCODE must be non-null, or the conversion below
						// throws.
						ht.put(md.getColumnLabel(i).toUpperCase(), v);
					}
				}
				res.add(ht);
			}
			
		} catch (Exception e) {
			Log.error("获取兄弟壬午失败！public JSONArray getOtherParaTasks(String parentExId)", e);
			// Discards rows read before the error, so a failure yields an empty array.
			res = new Vector();
		}finally{
			clear(rs, st);
		}
		Iterator it = res.iterator();
		JSONArray steps = new JSONArray();
		while(it.hasNext()){
			Hashtable ht = (Hashtable)it.next();
			JSONObject step = new JSONObject();
			// FLOWID and STEPID values of any numeric or string type are normalized through
			// toString to Integer.
			step.put("flowid", Integer.valueOf(ht.get("FLOWID").toString()));
			step.put("stepid", Integer.valueOf(ht.get("STEPID").toString()));
			step.put("stepcode", ht.get("STEPCODE").toString());
			steps.add(step);
		}
		return steps;
		}
	}
	public static void main(String[] args) {
		String str = "/project/bpm/engine/processDefImg/";
		System.out.println(str.replace("/project/bpm/", "/bpm/"));
	}
	
}
