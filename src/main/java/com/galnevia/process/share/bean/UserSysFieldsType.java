/*
 * Caches the field types for user records. init fills a static name-to-WorkitemFieldType map once
 * per class: the flag fields get fixed option lists, and isinside and resourcetypeid get lists
 * drawn from the DictionaryPara and ResourceTypePara parameters. getFieldType consults the
 * search-form map first only for TYPE_SEARCHFORM, and since init adds nothing to that map, every
 * lookup is served from TYPE.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSysFieldsType extends SysFieldsType {
	private static boolean initComplate = false;
	private static final Map < String , WorkitemFieldType > TYPE = new HashMap < String, WorkitemFieldType>();
	private static final Map < String , WorkitemFieldType > TYPEFORSEARCH = new HashMap < String , WorkitemFieldType >();

	public UserSysFieldsType(DBManager dbm,int entityId, int type)
			throws Exception {
		super(dbm, entityId, type);
	}
	
	public UserSysFieldsType(){
		super();
	}
	
	protected void init() throws Exception {
		if( initComplate ) return ;
		WorkitemFieldType wft;
		ParameterManager apm = ParameterManager.getInstance();
		DictionaryPara pDict = ( DictionaryPara )apm.getPara( "DictionaryPara" );
		newType( "EmployeeCode", 0 );
		newType( "UserName", 0);
		newType( "description", 1);
		newType( "Email", 0);
		newType( "LoginName", 0);
		newType( "PhoneNumber", 0);
		newType( "AttachDepartmentID", 93);
		// delFlag and offlineusr use fixed ids 0 and 1 with literal labels instead of parameter
		// lookups.
		wft = newType( "delFlag", 15);
		wft.addListVal( 0 , "启用");
		wft.addListVal( 1 , "不启用");
		wft = newType("offlineusr", 15);
		wft.addListVal(0, "普通用户，可登录系统");
		wft.addListVal(1, "离线用户，不可登录系统 ");
		
		wft = newType( "isinside", 15);
		List dictListv = pDict.getValue("ORG_USER_FROM");
		// each origin is keyed by a negative id counting down from -90000
		for( int i = 0; i < dictListv.size(); i++ ){
			ParaInfo spi = ( ParaInfo )dictListv.get( i );
			// Example: the third dictionary entry (i = 2), with value A and name B, gets key
			// -90002 and label A_B.
			wft.addListVal( ( -90000 - i ) , spi.value + "_" + spi.name ); 
		}
		
		wft = newType( "resourcetypeid", 11);
		ResourceTypePara rPara = ( ResourceTypePara )apm.getPara( "ResourceTypePara" );
		List rtpif = rPara.getAllValue();
		for( int i = 0; i < rtpif.size(); i++ ){
			ResourceTypeParaInfo spi = (ResourceTypeParaInfo)rtpif.get(i);
			// Resource types are keyed by their own resourcetypeid, and options are added in the
			// order getAllValue returns.
			wft.addListVal(spi.resourcetypeid, spi.name);
		}
		newType( "Password", 0);
		newType( "modifyperson", 91);
		newType( "modifydate", 8);
		newType( "Remark", 1);
		newType( "workdept", 83);
		newType( "rolelist", 0);
		newType( "accessories", 85);
		// There is no try block here: if a parameter lookup throws, the flag stays false and the
		// next construction rebuilds, replacing entries by name.
		initComplate = true;
	}

	private WorkitemFieldType newSch( String name, int datatype ){
		return newType( name, datatype, null, TYPEFORSEARCH );
	}
	private WorkitemFieldType newType( String name, int datatype ){
		return newType( name, datatype, null, TYPE );
	}
	private WorkitemFieldType newType( String name, int datatype, Integer relateEntityId, Map map ){
		WorkitemFieldType vo = new WorkitemFieldType();
		vo.setName( name );
		vo.setDatatype( datatype );
		if( relateEntityId != null ){
			vo.setRelateEntityId( relateEntityId );
		}
		map.put( name, vo );
		return vo;
	}
	
	public WorkitemFieldType getFieldType( String fieldName ){
		WorkitemFieldType vo = null;
		if( type == TYPE_SEARCHFORM ){
			vo = TYPEFORSEARCH.get( fieldName );
		}
		if( vo == null ){
			vo = TYPE.get( fieldName );
		}
		return vo;
	}
	
	/**
	 * A static flag written through an instance, so it affects every UserSysFieldsType.
	 */
	public void resetComplateFlag( boolean flag ){
		this.initComplate = flag;
	}
}
