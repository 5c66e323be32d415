/*
 * Builds one field-type catalogue for phase-linked work items and holds it in static maps, so all
 * instances share it. The first constructor call runs init(), which fills TYPE from fixed
 * definitions, from the workflow status and type lists for that call's entityId, and from
 * dictionary parameters. Later instances skip init() while the flag stays true, so the lists are
 * not keyed by entity id. getFieldType reads the maps, and resetComplateFlag(false) makes the next
 * constructor call load everything again.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkItem4PhaseSysFieldsType extends SysFieldsType {
	/**
	 * Keyed by field name; a second put under the same name replaces the earlier definition.
	 */
	private static final Map< String, WorkitemFieldType > TYPE = new HashMap< String, WorkitemFieldType >();
	/**
	 * Read first on search forms; on a miss getFieldType falls back to TYPE.
	 */
	private static final Map< String, WorkitemFieldType > TYPEFORSEARCH = new HashMap< String, WorkitemFieldType >();
	/**
	 * Set only after every step of init() succeeds, so an exception leaves it false and the next
	 * constructor call tries again, overwriting any entries already stored.
	 */
	private static boolean initComplate = false;
	public WorkItem4PhaseSysFieldsType( DBManager dbm, int entityId, int type ) throws Exception {
		super(dbm, entityId, type);
	}
	public WorkItem4PhaseSysFieldsType(){
		
	}
	
	protected void init() throws Exception{
		if( initComplate ){
			return ;
		}
		try {
			WorkFlowDAO dao = new WorkFlowDAO();
			DictionaryPara para = ( DictionaryPara )ParameterManager.getInstance().getPara( "DictionaryPara" );
			
			newType( "code", 0 );
			newType( "name", 0 );
			// Three fixed labels, stored for the values 0, 1 and 2 in that order.
			WorkitemFieldType type = newType( "pri", 15 );
			type.addListVal( 0, "高" );
			type.addListVal( 1, "中" );
			type.addListVal( 2, "低" );
			newType( "owner", 91 );
			newType( "tstay", 4 );
			newType( "closer", 91 );
			newType( "opener", 91 );
			newType( "creator", 91 );
			newType( "curstay", 4 );
			// The status id becomes the stored value and the status name becomes its label.
			type = newType( "objstat", 11 );
			ArrayList< StatusVO > slist = dao.getStatuslist( dbm, ""+entityId );
			for (Iterator< StatusVO > s = slist.iterator(); s.hasNext();) {
				StatusVO element = s.next();
				type.addListVal( element.getStatid(), element.getStatname() );
			}
			type = newType( "objtype", 11 );
			ArrayList< TypeVO > tlist = dao.getTypelist( dbm, ""+entityId );
			for (Iterator< TypeVO > t = tlist.iterator(); t.hasNext();) {
				TypeVO element = t.next();
				type.addListVal( element.getClassid(), element.getClassname() );
			}
			newType( "assignto", 91 );
			newType( "opendate", 8 );
			newType( "closedate", 8 );
			newType( "projectid", 92 );
			newType( "assigndate", 8 );
			newType( "createdate", 8 );
			type = newType( "aftereffect", 11 );
			
			// Each entry's value string is parsed as an int. A non-numeric value throws
			// NumberFormatException, which ends init() with the flag still false.
			List< ParaInfo > aftereffectList = para.getValue( "PJ_RISK_AFTEREFFECT" );
			for( int i = 0; i < aftereffectList.size(); i++ ){
				ParaInfo pi = aftereffectList.get( i );
				type.addListVal( Integer.parseInt( pi.value ), pi.name );
			}
			type = newType( "probability", 11 );
			List< ParaInfo > probabilityList = para.getValue( "PJ_RISK_PROBILITY" );
			for( int i = 0; i < probabilityList.size(); i++ ){
				ParaInfo pi = probabilityList.get( i );
				type.addListVal( Integer.parseInt( pi.value ), pi.name );
			}
			type = newType( "timeframework", 11 );
			List< ParaInfo > timeFrameworkList = para.getValue( "PJ_RISK_TIMEFRAMEWORK" );
			for( int i = 0; i < timeFrameworkList.size(); i++ ){
				ParaInfo pi = timeFrameworkList.get( i );
				type.addListVal( Integer.parseInt( pi.value ), pi.name );
			}
			newType( "description", 1 );
			newType( "reqworktime", 4);
			newType( "departmentid", 93 );
			newType( "planworktime", 4);
			newType( "reqstartdate", 8);
			newType( "planstartdate", 8);
			newType( "reqfinishdate", 8);
			newType( "actualworktime", 4);
			newType( "planfinishdate", 8);
			newType( "actualstartdate", 8);
			newType( "completepercent", 4);
			newType( "actualfinishdate", 8);
			newType( "modifydate", 8);
			newType( "modifyperson", 91);
			// The two-argument newType passes null for the related entity, so it is set on the
			// returned object instead.
			newType( "phaseid", 94 ).setRelateEntityId( 21 );
			newType( "remark", 1 );
			newType( "influence", 4 );
			newType( "accessories", 85 );
			newType( "actualworkday", 4);
			newType( "forecastworkday", 4);
			newType( "planworkday", 4);
			newType( "parent", 92 );
		} catch ( Exception e ) {
			throw e;
		}
		initComplate = true;
	}
	private WorkitemFieldType newSch( String name, int datatype ){
		return newType( name, datatype, null, TYPEFORSEARCH );
	}
	private WorkitemFieldType newType( String name, int datatype ){
		return newType( name, datatype, null, TYPE );
	}
	/**
	 * Builds a new object on every call, so a reload after a reset replaces definitions rather
	 * than editing the old ones.
	 */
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
	
	/**
	 * Returns null when neither map has the name.
	 */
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
	 * Writes the static flag, so the change reaches every instance; neither map is cleared.
	 */
	public void resetComplateFlag( boolean flag ){
		this.initComplate = flag;
	}
}
