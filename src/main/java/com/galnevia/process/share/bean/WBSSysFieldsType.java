/*
 * Builds the field-type table for WBS task elements. init runs once per class and registers the
 * plan, forecast and actual date, duration and workload fields, plus option lists for metatype,
 * tasktypeid and taskstat. Task type options come from WbsElementDAO for the current entityId, and
 * status options come from the CFG_CP dictionary. The search-form map holds only taskname, so a
 * TYPE_SEARCHFORM instance gets taskname as datatype 0 and every other field from TYPE.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings( {"unchecked", "rawtypes" } )
public class WBSSysFieldsType extends SysFieldsType {
	private static final Map< String, WorkitemFieldType > TYPE = new HashMap< String, WorkitemFieldType >();
	private static final Map< String, WorkitemFieldType > TYPEFORSEARCH = new HashMap< String, WorkitemFieldType >();
	private static boolean initComplate = false;
	public WBSSysFieldsType( DBManager dbm,int entityId, int type ) throws Exception {
		super(dbm, entityId, type);
	}
	public WBSSysFieldsType(){
		
	}
	
	protected void init() throws Exception{
		if( initComplate ){
			return ;
		}
		try {
			WbsElementDAO wed = new WbsElementDAO( dbm );
			// In normal forms taskname has datatype 94, linked to entity 31, the same id
			// getInstance maps to this class.
			newType("taskname", 94).setRelateEntityId( 31 );
			newSch("taskname", 0 );
			newType("wbscode", 0);
			WorkitemFieldType wft = newType("metatype", 11);
			wft.addListVal(0, "任务");
			wft.addListVal(1, "里程碑");
			wft.addListVal(2, "阶段");
			wft = newType("tasktypeid", 11);
			// Map keys are strings and each is parsed to an int, so a non-numeric key throws
			// NumberFormatException and aborts init.
			HashMap map = wed.getSortsMap(dbm, entityId);
			Set s = map.keySet();
			for(Iterator it = s.iterator(); it.hasNext();) {
				String key = (String)it.next();
				wft.addListVal(Integer.parseInt(key), (String)map.get(key));
			}
			
			wft = newType("taskstat", 11);
			DictionaryPara dicPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
			List varList = dicPara.getValue("CFG_CP");
			for( int i=0;i<varList.size(); i++ ){
				ParaInfo pi = (ParaInfo)varList.get(i);
				// Dictionary values are stored as strings and parsed here into the integer option
				// id.
				wft.addListVal(Integer.parseInt(pi.value),pi.name);
			}
			
			newType("planstartdate", 8) ;
			newType("planenddate", 8);
			newType("planduration", 4 );
			newType("planworkload", 4);
			newType("forecaststartdate", 8 );
			newType("forecastenddate", 8 );
			newType("forecastduration", 4 );
			newType("forecastworkload",4);
			newType("actualstartdate",8);
			newType("actualenddate",8);
			newType("actualduration",4);
			newType("actualworkload",4);
			newType("inchargepersonid", 91 );
		} catch ( Exception e ) {
			// The trace is printed before the rethrow; initComplate stays false, so the next
			// construction runs init again over the partly filled maps.
			e.printStackTrace();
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
	
	public void resetComplateFlag( boolean flag ){
		this.initComplate = flag;
	}
}
