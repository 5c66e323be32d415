/*
 * Derives the permission component ids of one entity from its id and type, and builds SQL insert
 * and delete statements for them. The constructor fills the add and delete ids and, for types 4
 * and 8, the sub ids and their captions; it also sets the list URL and open icon. Setters then
 * adjust URLs, icons and the name, and the name should be set before getComponentListSQL uses it
 * as the entity row's caption. Static methods build statements that need no instance.
 */
package com.galnevia.business.entity;

import com.galnevia.business.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体权限控制
 */
public class EntityComponent {
	private int entityid = 0;
	private int etype = 0;
	private String addid = "";
	private String delid = "";
	/**
	 * Parallel to proNameid: the caption at each index belongs to the id at the same index, and
	 * getComponentListSQL reads both by that index.
	 */
	private List proid = new ArrayList(); //子ID
	private List proNameid = new ArrayList(); //子ID对应名称
    private String listURL = "/project/vocation/workItem/workItemListToolbarAction.do?objectID=";
    private String relateURL = "/project/vocation/workItem/getEntityRelationUtilToolbarAction.do";
    private String rightIcon = "position_work.gif";
    private String openIcon = "open_work.gif";
    private String cfgEntityIcon = "";
    private String name = "";
    
    private String  classn = "com.galnevia.process.login.MyWorkitemCountImpl";
	public EntityComponent(int entityid,int etype){
		this.entityid = entityid;
		this.etype = etype;
		init();
	}
	/**
	 * 得到实体的权限ID
	 * @return
	 */
	public String getAccessComponentList(){
		// Joins add, delete and sub ids with commas; for entity 12 of type 4 this gives
		// "1201,1202,1203,1206,1208", and for other types only "1201,1202".
		StringBuffer sb = new StringBuffer();
		sb.append(this.addid).append(",").append(this.delid);
		for (int i = 0; i < proid.size(); i++) {
			sb.append(",").append(proid.get(i));
		}
		return sb.toString();
	}
	
	/**
	 * @return Returns the relateURL.
	 */
	public String getRelateURL() {
		return relateURL;
	}
	/**
	 * @param relateURL The relateURL to set.
	 */
	public void setRelateURL(String relateURL) {
		// Null or empty values are ignored so the current URL stays in place; setListURL,
		// setRightIcon and setOpenIcon follow the same rule.
		if (relateURL == null)return;
		if (relateURL.length() <= 0)return;
		this.relateURL = relateURL;
	}
	/**
	 * @return Returns the cfgEntityIcon.
	 */
	public String getCfgEntityIcon() {
		return cfgEntityIcon;
	}
	/**
	 * @param cfgEntityIcon The cfgEntityIcon to set.
	 */
	public void setCfgEntityIcon(String cfgEntityIcon) {
		// A non-empty value is kept as given; otherwise the icon is chosen from what EntityUtils
		// reports for the entity id, and if neither check matches the previous value is left
		// unchanged.
		if (cfgEntityIcon != null && cfgEntityIcon.length() > 0){
			this.cfgEntityIcon = cfgEntityIcon;
		}else{
			if (EntityUtils.isWorkitemObject(entityid)){
				this.cfgEntityIcon = "/project/images/icon_work.gif";
			}else if(EntityUtils.isSimpleObject(entityid)){
				this.cfgEntityIcon = "/project/images/icon_edit.gif";	
			}
		}	
	}
	/**
	 * @return Returns the listURL.
	 */
	public String getListURL() {
		return listURL;	
	}
	/**
	 * @param listURL The listURL to set.
	 */
	public void setListURL(String listURL) {
		if (listURL == null)return;
		if (listURL.length() <= 0)return;		
		this.listURL = listURL;
	}
	/**
	 * @return Returns the rightIcon.
	 */
	public String getRightIcon() {
		return rightIcon;
	}
    
    public String getOpenIcon(){
        return openIcon;
    }

    public String getClassN(){
    	return (etype==4)?classn:"";
    }
    
	/**
	 * @param rightIcon The rightIcon to set.
	 */
	public void setRightIcon(String rightIcon) {
		if (rightIcon == null)return;
		if (rightIcon.length() <= 0)return;
		this.rightIcon = rightIcon;
	}
    
    public void setOpenIcon(String openIcon)
    {
        if (openIcon == null) return;
        if (openIcon.length() <= 0) return;
        this.openIcon = openIcon;
    }
    public void setName(String name){
    	this.name = name;
    }
	/**
	 * 得到组件类型实体权限SQL
	 * @return
	 */
	public static List<String> getComponentTypeSQL(String componentTypeid,String componentTypeName){
		List ret = new ArrayList();
		StringBuffer sb = new StringBuffer();
		sb.append("insert into org_roletypepara(roletypeid, roletypename, remark) values(");
		// Only the name is escaped and quoted; the type id is written as-is, so it must already be
		// numeric text. A null name is appended as 'null'.
		sb.append(componentTypeid).append(",'").append(escapeLiteral(componentTypeName)).append("'").append(",'").append(escapeLiteral(componentTypeName)).append("')");
		ret.add(sb.toString());
		return ret;
	}

	/**
	 * 得到实体对应的组件SQL
	 * @return
	 */
	public List<String> getComponentListSQL(String componentType){
		List ret = new ArrayList();
		// The entity row has parent 0, while add, delete and sub rows use the entity id as parent,
		// giving a two-level tree.
		ret.add(this.getComponentSQL(componentType,name,String.valueOf(this.entityid),"0"));
		ret.add(this.getComponentSQL(componentType,"新建",this.addid,String.valueOf(this.entityid)));
		ret.add(this.getComponentSQL(componentType,"删除",this.delid,String.valueOf(this.entityid)));
		
		for (int i = 0; i < proid.size(); i++) {
			ret.add(this.getComponentSQL(componentType,proNameid.get(i).toString(),proid.get(i).toString(),String.valueOf(this.entityid)));
		}
		
		// Links follow all component rows: access type 15 for the entity itself, 8 for the add id
		// and 7 for the delete id and each sub id.
		ret.add(getEntityRelSQL(String.valueOf(this.entityid),15));
		ret.add(getEntityRelSQL(this.addid,8));
		ret.add(getEntityRelSQL(this.delid,7));
		for (int i = 0; i < proid.size(); i++) {
			ret.add(getEntityRelSQL(proid.get(i).toString(),7));
		}		
		return ret;
	}
	
	/**
	 * 得到删除组件类型及其组件、角色的SQL
	 * @param componentType
	 * @return
	 */
	public static List<String> getDelAllSQL(int componentType){
		List ret = new ArrayList();
		ret.add("delete from org_roletypepara where roletypeid="+componentType);
		ret.add("delete from org_FunctionComponent where ComponentType = " + componentType);
		ret.add("delete from org_role where RoleTypeID = "+componentType);
		return ret;
	}
	
	public static String getDelSQL(String id){
		StringBuffer ret = new StringBuffer();
		// Removes the component and its direct children only; rows whose parent is one of those
		// children are not matched.
		ret.append("delete from org_FunctionComponent where ComponentID=").append(id)
		   .append(" or parentcomponentid=").append(id);
		return ret.toString();
	}
	
	private String getEntityRelSQL(String accessentityid,int type){
		StringBuffer ret = new StringBuffer();
		ret.append("insert into org_entity_component(entityid, componentid, accessType) values(");
		ret.append(this.entityid).append(",").append(accessentityid).append(",").append(type);
		ret.append(")");
		return ret.toString();
	}
	
	private String getComponentSQL(String type,String caption,String compid,String parentid){
		StringBuffer ret = new StringBuffer();
		ret.append("insert into org_FunctionComponent(ComponentID,ComponentName,Description,ComponentType");
		ret.append(",ModifyPerson,ModifyDate,parentcomponentid,islock,delflag,sequencekey) Values(");
		// The component id is also written as sequencekey, so siblings sort by id; ModifyPerson is
		// 1, ModifyDate null, islock 0 and delflag 1. Only the caption is quoted and escaped.
		ret.append(compid).append(",'").append(escapeLiteral(caption)).append("','',").append(type).append(",1,null");
		ret.append(",").append(parentid).append(",0,1");
		ret.append(",").append(compid).append(")");
		return ret.toString();
	}
	
	private static String escapeLiteral(String value){
		// Doubles single quotes so the text can sit inside a SQL string literal; null is returned
		// as null, which StringBuffer.append writes as the word null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void init(){
		// Ids are built by string concatenation, not arithmetic: entity 12 gives add id "1201" and
		// delete id "1202".
		addid = this.entityid+"01";
		delid = this.entityid+"02";
		if (etype == 4){
			proid.add(this.entityid+"03");
			proid.add(this.entityid+"06");
			proid.add(this.entityid+"08");
			proNameid.add("属性");
			proNameid.add("团队与角色");
			proNameid.add("关联");	
		}else if(etype == 8) {
			proid.add(this.entityid+"03");
			proid.add(this.entityid+"05");
			proid.add(this.entityid+"06");
			proid.add(this.entityid+"08");
			proNameid.add("属性");
			proNameid.add("流程");
			proNameid.add("团队与角色");
			proNameid.add("关联");
		}
	
        // Appends the id after objectID=, so entity 12 gives
        // ...workItemListToolbarAction.do?objectID=12.
        listURL = listURL.concat(String.valueOf(this.entityid));
			
		if (EntityUtils.isSimpleObject(this.entityid))openIcon = "open_edit.gif";
	}
}
