/*
 * Base for catalogues of field types, each catalogue mapping a field name to a WorkitemFieldType
 * for one kind of entity. The three-argument constructor stores the database manager, entity id
 * and form type, then calls the subclass's init() to fill the catalogue. getInstance picks the
 * subclass from the entity id. resetComplateFlag(int) follows the same choice but uses no-argument
 * constructors, which skip init(), only to reach the subclass's shared flag.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.vn.GetData4VNFactory;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

@SuppressWarnings( { "unchecked", "rawtypes" } )
public abstract class SysFieldsType {
	protected int entityId;
	protected DBManager dbm;
	// Compared with TYPE_SEARCHFORM by the subclasses' getFieldType; any other value is treated as
	// a normal form.
	protected int type;
	
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_SEARCHFORM = 2;

	// init() runs only after the three fields are set, so it can read dbm and entityId. An
	// exception from init() leaves the caller with no instance.
	public SysFieldsType( DBManager dbm , int entityId, int type ) throws Exception {
		this.dbm = dbm;
		this.entityId = entityId;
		this.type = type;
		init();
	}
	
	// Skips init(), so building one needs no database; resetComplateFlag(int) relies on this.
	public SysFieldsType(){
		
	}
	abstract public WorkitemFieldType getFieldType( String fieldName );
	abstract protected void init() throws Exception;
	
	// Entity ids that pass either vn test go to the factory branch. Other ids go through the
	// category tests in order, then the fixed ids below. An id matched by none, for example 2,
	// returns null.
	public static SysFieldsType getInstance( DBManager dbm , int entityId, int type  ) throws Exception {
		SysFieldsType value = null;
		if( !EntityUtils.isWorkItem4vn( entityId ) && !EntityUtils.isSimpObj4vn( entityId ) ){
			if ( EntityUtils.isWorkitemObject( entityId ) ){
				value = new WorkItemSysFieldsType(dbm, entityId, type);
			}else if( EntityUtils.isSimpleObject( entityId ) ){
				value = new SimpleObejctSysFieldsType( dbm, entityId, type );
			}else if( EntityUtils.isWorkitemObject4phase( entityId ) ){
				value = new WorkItem4PhaseSysFieldsType( dbm, entityId, type );
			}else{
				switch( entityId ){
				case 21:
				case 22:
				case 23:
				case 24:
					value = new PhaseSysFieldsType( dbm, entityId, type );
					break;
				case 31:
					value = new WBSSysFieldsType( dbm, entityId, type );
					break;
				case 9:
					value = new ContractSysFieldsType( dbm, entityId, type );
					break;
				case 0:
					value = new ProjectGroupSysFieldsType( dbm, entityId, type );
					break;
				case 1:
					value = new ProjectSysFieldsType( dbm, entityId, type );
					break;
				case 45:
					value = new BudgetManagerSysFieldsType( dbm, entityId, type );
					break;
				case 46:
					value = new FeeManagerSysFieldsType( dbm, entityId, type );
					break;
				case 41:
					value = new DocumentSysFieldsType( dbm, entityId, type );
					break;
				case 6 :
					value = new DepartmentSysFieldsType( dbm, entityId, type );
					break;
				case 7:
					value = new UserSysFieldsType( dbm, entityId, type );
					break;
				}
			}
		}else{
			value = new GetData4VNFactory( dbm, entityId ).getFormPreviewClass( type );
		}
		
		return value;
	}

	public static void resetComplateFlag(int entityId) throws Exception {
		SysFieldsType value = null;
		if ( EntityUtils.isWorkitemObject( entityId ) ){
			value = new WorkItemSysFieldsType();
		}else if( EntityUtils.isSimpleObject( entityId ) ){
			value = new SimpleObejctSysFieldsType();
		}else if( EntityUtils.isWorkitemObject4phase( entityId ) ){
			value = new WorkItem4PhaseSysFieldsType();
		}
		// This switch runs after the if chain, so an id listed here replaces any instance chosen
		// above.
		switch( entityId ){
		case 21:
		case 22:
		case 23:
		case 24:
			value = new PhaseSysFieldsType();
			break;
		case 31:
			value = new WBSSysFieldsType();
			break;
		case 9:
			value = new ContractSysFieldsType();
			break;
		case 0:
			value = new ProjectGroupSysFieldsType();
			break;
		case 1:
			value = new ProjectSysFieldsType();
			break;
		case 45:
			value = new BudgetManagerSysFieldsType();
			break;
		case 46:
			value = new FeeManagerSysFieldsType();
			break;
		case 41:
			value = new DocumentSysFieldsType();
			break;
		case 6 :
			value = new DepartmentSysFieldsType();
			break;
		case 7:
			value = new UserSysFieldsType();
			break;
		}
		// Ids matched by neither the if chain nor the switch reset nothing.
		if( value != null ){
			value.resetComplateFlag(false);
		}
	}
	public abstract void resetComplateFlag( boolean flag ) ;
}
