package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Field types for simple objects. The maps and flag are static, so every instance shares one
 * catalogue; only the objtype and objstat lists are kept per entityId.
 */
public class SimpleObejctSysFieldsType extends SysFieldsType {
	private static final Map< String, WorkitemFieldType > TYPE = new HashMap< String, WorkitemFieldType >();
	private static final Map< String, WorkitemFieldType > TYPEFORSEARCH = new HashMap< String, WorkitemFieldType >();
	private static final Map< String, Map< String, WorkitemFieldType > > ENTITYTYPE = new HashMap< String, Map< String, WorkitemFieldType > >();
	/**
	 * Set only after init() finishes without an exception. A failed init leaves it false so the
	 * next construction retries, keeping any entries already put.
	 */
	private static boolean initComplate = false;
	public SimpleObejctSysFieldsType( DBManager dbm,int entityId, int type ) throws Exception {
		super(dbm, entityId, type);
	}
	public SimpleObejctSysFieldsType(){
		
	}
	
	protected void init() throws Exception{
		if( initComplate && ENTITYTYPE.containsKey( ""+entityId ) ){
			return ;
		}
		try {
			WorkFlowDAO dao = new WorkFlowDAO();
			DictionaryPara para = ( DictionaryPara )ParameterManager.getInstance().getPara( "DictionaryPara" );
			
			newType( "code", 0 );
			newType( "name", 0 );
			newType( "description", 1 );
			
			// This local "type" hides the inherited form-type field for the rest of init().
			Map< String, WorkitemFieldType > entityMap = new HashMap< String, WorkitemFieldType >();
			WorkitemFieldType type = newType( "objtype", 11, null, entityMap );
			// The objtype and objstat lists are loaded once for each entityId. They stay until
			// the flag is reset.
			ArrayList< TypeVO > tlist = dao.getTypelist( dbm, ""+entityId );
			for (Iterator< TypeVO > t = tlist.iterator(); t.hasNext();) {
				TypeVO element = t.next();
				type.addListVal( element.getClassid(), element.getClassname() );
			}
			
			type = newType( "objstat", 11, null, entityMap );
			ArrayList< StatusVO > slist = dao.getStatuslist( dbm, ""+entityId );
			for (Iterator< StatusVO > s = slist.iterator(); s.hasNext();) {
				StatusVO element = s.next();
				type.addListVal( element.getStatid(), element.getStatname() );
			}
			ENTITYTYPE.put( ""+entityId, entityMap );
			newType("owner", 91 );
			newType("creator", 91 );
			newType("createdate", 8 );
			newType("projectid", 92);
			newType("departmentid", 93);
			newType("principal", 91);
			// In a search form "principal" resolves to this datatype 0 entry, because getFieldType
			// checks TYPEFORSEARCH before TYPE.
			newSch("principal", 0);
			newType("modifyperson", 91);
			newType("modifydate", 8);
			newType("remark", 1);
			newType("accessories", 85);
			newType("namerole", 91);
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
	 * Returns null for a name found in neither map.
	 */
	public WorkitemFieldType getFieldType( String fieldName ){
		WorkitemFieldType vo = null;
		if( type == TYPE_SEARCHFORM ){
			vo = TYPEFORSEARCH.get( fieldName );
		}
		if( vo == null && ENTITYTYPE.get( ""+entityId ) != null ){
			vo = ENTITYTYPE.get( ""+entityId ).get( fieldName );
		}
		if( vo == null ){
			vo = TYPE.get( fieldName );
		}
		return vo;
	}
	/**
	 * Writes the static flag, so it affects every instance. The per-entity lists are dropped on a
	 * reset, so each entityId reloads them; the other maps are not cleared, and the next init()
	 * replaces entries by name.
	 */
	public void resetComplateFlag( boolean flag ){
		this.initComplate = flag;
		if( !flag ){
			ENTITYTYPE.clear();
		}
	}
}
