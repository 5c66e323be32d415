/*
 * Reads a package.xml descriptor with dom4j and turns it into one VocationVO holding package info,
 * version dependencies, entities, navigation, reports, relations and dependent objects.
 * readPackageXML parses the file and first builds the info from root attributes, storing it on the
 * shared vo field. It does this first because getManageComponentID and
 * getVocationDependentObjectVO read its upgrade flag to choose between deleting existing database
 * rows and rejecting ids already stored. Each known child of the root then dispatches to a private
 * reader that selects its section from the root again. Every reader except getVocationReportVOList
 * collects all problems as messages ending in "</br>" and throws one Exception carrying them, with
 * myParseInt mapping any non-number to -1 for those checks.
 */
package com.galnevia.process.system.vocation.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.vocation.vo.VocationComponentVO;
import com.galnevia.process.system.vocation.vo.VocationCustomLinksVO;
import com.galnevia.process.system.vocation.vo.VocationDependentObjectVO;
import com.galnevia.process.system.vocation.vo.VocationEntityVO;
import com.galnevia.process.system.vocation.vo.VocationInfoVO;
import com.galnevia.process.system.vocation.vo.VocationLinkVO;
import com.galnevia.process.system.vocation.vo.VocationNaviVO;
import com.galnevia.process.system.vocation.vo.VocationRelationVO;
import com.galnevia.process.system.vocation.vo.VocationReportVO;
import com.galnevia.process.system.vocation.vo.VocationVO;
import com.galnevia.process.system.vocation.vo.VocationVersionVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PackageXMLReader  
{
	/**
	 * Database access, used only for the upgrade-mode deletes and the install-mode count queries
	 * that detect ids already stored.
	 */
	private DBManager dbm = null;
	/**
	 * Result filled by readPackageXML and returned from it; the same instance lives as long as the
	 * reader, so a second call on one reader fills and returns the same object.
	 */
	private VocationVO vo = new VocationVO();
	
	public PackageXMLReader(DBManager dbm) 
	{
		this.dbm = dbm;
	}
	
	
	/**
	 * Parses the file at filePath and returns vo; a parse or validation exception is printed and
	 * rethrown unchanged, and the stream is closed in finally either way.
	 */
	public VocationVO readPackageXML(String filePath) throws Exception
	{
		SAXReader reader = null;
		FileInputStream fis = null;

		try 
		{
			reader = new SAXReader();
			// external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fis = new FileInputStream(new File(filePath));
		
			Document document = reader.read(fis);
		
			Element root = document.getRootElement();
			// The info VO must be stored on vo before getManageComponentID runs, because that
			// method reads the upgrade flag through vo.getVocationInfoVO().
			VocationInfoVO vocationInfoVO = getVocationInfoVO(root);
			vo.setVocationInfoVO(vocationInfoVO);
			// Called unconditionally, so a Navigation element is required even though the loop
			// below handles Navigation only when present.
			String managecomponentid = getManageComponentID(root);
			vocationInfoVO.setManagecomponentid(managecomponentid);
			// Handlers receive root rather than the current element and select their section by
			// name again; root children with other names are ignored, and a section that is absent
			// simply leaves its part of vo unset.
			Iterator it = root.elementIterator();	
			while(it.hasNext())
			{
				Element element = (Element) it.next();
				String name = element.getName();
				String code = "";
				if("Version".equals(name))
				{
					vo.setVocationVersionVPList(getVocationVersionVO_VP_List(root));
					vo.setVocationVersionVCList(getVocationVersionVO_VC_List(root));
					// The package version is the name attribute of the single Version element.
					vocationInfoVO.setVersion(getVocationVersion(root));
					vo.setVocationInfoVO(vocationInfoVO);
				}
				else if("Contents".equals(name))
				{
					vo.setVocationEntityVOList(getVocationEntityVOList(root));
				}
				else if("Navigation".equals(name))
				{
					vo.setVocationNaviVO(getVocationNaviVO(root));
				}
				else if("Reports".equals(name))
				{
					vo.setVocationReportVOList(getVocationReportVOList(root));
				}
				else if("Relations".equals(name))
				{
					vo.setVocationRelationVOList(getVocationRelationVO(root));
				}
				else if("DependentObjects".equals(name))
				{
					vo.setVocationDependentObjectVOList(getVocationDependentObjectVO(root));
				}
			}
		} 
		catch (Exception e) 
		{
			// Rethrowing keeps the original exception, so for validation failures the caller gets
			// the joined list of messages.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(fis != null) fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return vo;
	}
	
	
	/**
	 * xml中获取依赖VP的版本信息
	 * <Version name="5.6.5">
			<Dependents>
				<vp>0017600,0017700</vp>
			</Dependents>
		</Version>
	 */
	private List getVocationVersionVO_VP_List(Element root) throws Exception
	{	
		// Messages accumulate here; the only early throw is for a missing or repeated Version,
		// since get(0) below needs exactly one.
		StringBuffer error = new StringBuffer("");
		
		List ret = new ArrayList();
		List vList = root.elements("Version");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml中配置行业组件所依赖的版本信息！</br>");
		if(vList.size() > 1) error.append("package.xml中行业组件所依赖的版本信息配置出错，Version节点有且只有一个！</br>");
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		// From here vList holds the Dependents children of that single Version element.
		vList = ((Element) vList.get(0)).elements("Dependents");
		
		// These messages are not thrown yet; with no Dependents the loop does nothing and the
		// final throw reports them.
		if(vList == null || vList.size() == 0) error.append("请在package.xml中配置行业组件所依赖的版本信息！</br>");
		if(vList.size() > 1) error.append("package.xml中行业组件所依赖的版本信息配置出错，Dependents节点有且只有一个！</br>");
		
		
		Iterator dependent = vList.iterator();
		while(dependent.hasNext())
		{
			Element element = (Element) dependent.next();
			// A missing vp child is treated as empty text and reported, but the split below still
			// runs.
			String ver = element.element("vp") == null ? "" : element.element("vp").getText();
			
			if(ver.trim().length() == 0) error.append("请在package.xml中配置行业组件所依赖的VP版本信息！</br>");
			
			// Splits on commas without trimming: "0017600,0017700" gives two entries, "0017600,
			// 0017700" keeps the leading space in the second, and empty text gives one empty
			// entry.
			String[] arr = ver.split(",");
			
			for(int i=0;i<arr.length;i++)
			{
				VocationVersionVO vocationVersionVO = new VocationVersionVO();
				// Entries from vp all carry the fixed code "VP", whereas VC entries carry the code
				// attribute of their other element.
				vocationVersionVO.setCode("VP");
				vocationVersionVO.setVersion(arr[i]);
				ret.add(vocationVersionVO);
			}
		}
		
		if(error.toString().trim().length() != 0) throw new Exception(error.toString());
		
		return ret;
	}
	
	/**
	 * Returns the name attribute of the single Version element, throwing if Version is missing,
	 * repeated, or has a blank name.
	 */
	private String getVocationVersion(Element root) throws Exception
	{	
		StringBuffer error = new StringBuffer("");
		
		
		List vList = root.elements("Version");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml中配置行业组件所依赖的版本信息！</br>");
		if(vList.size() > 1) error.append("package.xml中行业组件所依赖的版本信息配置出错，Version节点有且只有一个！</br>");
		
		// The early throw is needed before get(0) below.
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		Element version = (Element) vList.get(0);
		String versionName = version.attributeValue("name");
		
		if(versionName == null || versionName.trim().length() == 0)error.append("请在package.xml中配置行业组件版本号！</br>");
		
		if(!error.toString().equals("")) throw new Exception(error.toString());
		
		return versionName;
	}
	
	/**
	 *  xml中获取依赖VC的版本信息
	 * <Version name="5.6.5">
			<Dependents>
				<other code="000客户编号">5.6.5,5.6.6,5.6.7</other>
			</Dependents>
		</Version>
	 */
	
	private List getVocationVersionVO_VC_List(Element root) throws Exception
	{	
		// For each other element under Dependents, builds one VersionVO per comma-separated
		// version sharing that element's code attribute; text "5.6.5,5.6.6,5.6.7" yields three
		// entries.
		List ret = new ArrayList();
		StringBuffer error = new StringBuffer("");
		
		List vList = root.elements("Version");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml中配置行业组件所依赖的版本信息！</br>");
		if(vList.size() > 1) error.append("package.xml中行业组件所依赖的版本信息配置出错，Version节点有且只有一个！</br>");
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		vList = ((Element) vList.get(0)).elements("Dependents");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml中配置行业组件所依赖的版本信息！</br>");
		if(vList.size() > 1) error.append("行业组件所依赖的版本信息配置出错，Dependents节点有且只有一个！</br>");
		
		Iterator dependent = vList.iterator();
		while(dependent.hasNext())
		{
			Element element = (Element) dependent.next();
			
			// Zero other elements is accepted and yields no entries, so VC dependencies are
			// optional while a Dependents element is still required.
			List others = element.elements("other");
			for(int i=0;i<others.size();i++)
			{
				Element other = (Element) others.get(i);
				String code = other.attributeValue("code");
				// A missing code is reported, but entries are still built with it before the final
				// throw.
				if(code == null || code.trim().length() == 0) error.append("请在package.xml配置依赖的行业组件编号！</br>");
				
				String ver = other.getText();
				// Empty text splits to one empty string, giving one entry with an empty version
				// and no message.
				String[] arr = ver.split(",");
				
				for(int j=0;j<arr.length;j++)
				{
					VocationVersionVO vocationVersionVO = new VocationVersionVO();
					vocationVersionVO.setCode(code);
					vocationVersionVO.setVersion(arr[j]);
					ret.add(vocationVersionVO);
				}
			}
		}
		
		if(!error.toString().equals("")) throw new Exception(error.toString());
		
		return ret;
	}
	
	
	/**
	 * <DependentObjects>
			<object id="1">
				<components>
					<component componentid="70500000" parentcomponentid="70000000" componentname="飞机管理模块" description="" componenttype="2" />
					<component componentid="70550000" parentcomponentid="70500000" componentname="飞机管理模块-增删改查" description="" componenttype="201" />
				</components>
				<links>
		            <link entityid="2501" cpid="0" menuid="50" text="飞机信息" url="linkpage.do?entityid=2501&amp;cpid=0&amp;parentid=0" preid="-1"/>
		        </links>
			</object>
		</DependentObjects>
	 */
	private List getVocationDependentObjectVO(Element root) throws Exception
	{
		StringBuffer error = new StringBuffer("");
		List ret = new ArrayList();
		
		List vList = root.elements("DependentObjects");
		
		// The whole section is optional: when absent, an empty list is returned with no messages
		// and no database work.
		if(vList == null || vList.size() == 0)
		{
			return ret;
		}
		
		if(vList.size() > 1) error.append("package.xml中DependentObjects节点最多只能有一个！</br>");
		
		Element depObjects = (Element) vList.get(0);
		List deps = depObjects.elements("object");
		
		for(int i=0;i<deps.size();i++)
		{
			Element object = (Element) deps.get(i);
			String id = object.attributeValue("id");
			// The object id is only checked for being non-blank, not for being numeric.
			if(id == null || id.trim().length() == 0) error.append("请在package.xml中配置object节点里的id属性[id]！</br>");
			
			List components = object.elements("components");
			List links = object.elements("links");
			
			// A repeated components or links element is reported here and again inside the
			// branches below, so one repeat yields two messages; only the first is read.
			if(components != null && components.size() > 1) error.append("package.xml中配置每个object节点里的components节点最多能有一个[components]！</br>");
			if(links != null && links.size() > 1) error.append("package.xml中配置每个object节点里的links节点最多能有一个[links]！</br>");
			
			VocationDependentObjectVO vdoVO = new VocationDependentObjectVO();
			vdoVO.setId(id);
			
			if(components != null && components.size() != 0)
			{
				if(components.size() > 1) error.append("package.xml中配置components节点时每个object节点下最多只能有一个此节点</br>");
				
				List component = ((Element) components.get(0)).elements("component");
				
				List componentVOList = new ArrayList();
				
				Iterator itComponent = component.iterator();
				
				while(itComponent.hasNext())
				{
					Element t = (Element) itComponent.next();
					
					String componentid = t.attributeValue("componentid");
					String parentcomponentid = t.attributeValue("parentcomponentid");
					String componentname = t.attributeValue("componentname");
					String description = t.attributeValue("description");
					
					if(description == null) description = "";
					String componentTypes = t.attributeValue("componenttype");
					
					// Blank attributes are reported here and, because myParseInt returns -1 for
					// them, again below as non-numeric.
					if(componentid == null || componentid.trim().length() == 0) error.append("请在package.xml中配置componentid属性，必须为数字[componentid]！</br>");
					if(parentcomponentid == null || parentcomponentid.trim().length() == 0) error.append("请在package.xml中配置parentcomponentid属性，必须为数字[parentcomponentid]！</br>");
					if(componentname == null || componentname.trim().length() == 0) error.append("请在package.xml中配置componentname属性[componentname]！</br>");
					if(componentTypes == null || componentTypes.trim().length() == 0) error.append("请在package.xml中配置componenttype属性，必须为数字[componenttype]！</br>");
					
					// myParseInt(null) also gives -1, since Integer.parseInt(null) throws
					// NumberFormatException.
					int _componentid = myParseInt(componentid);
					int _parentcomponentid = myParseInt(parentcomponentid);
					int _componentType = myParseInt(componentTypes);
					
					if(_componentid == -1) error.append("package.xml中配置的componentid属性，必须为数字[componentid]！</br>");
					if(_parentcomponentid == -1) error.append("package.xml中配置的parentcomponentid属性，必须为数字[parentcomponentid]！</br>");
					if(_componentType == -1) error.append("package.xml中配置的componenttype属性，必须为数字[componenttype]！</br>");
					
					
					// Upgrade "1" deletes any existing row with this id immediately, during
					// parsing and before accumulated messages are thrown; any other upgrade value
					// means install, where an id already in org_functioncomponent is an error.
					if("1".equals(this.vo.getVocationInfoVO().getUpgrade()))
					{
						dbm.delete("delete from org_functioncomponent where componentid = " + _componentid);
					}
					else
					{
						if(_componentid != -1 && dbm.executeQueryInt("select count(componentid) from org_functioncomponent where componentid = "+componentid) > 0)
						{
							error.append("package.xml中配置的componentid属性的值"+_componentid+"已经在数据库中存在，请重新检查配置[componentid]！</br>");
						}
					}
						
					// The accepted range is inclusive: 10000000 and 90000000 pass, 9999999 fails,
					// and -1 from a bad number always fails as well.
					if(_componentid < 10000000 || _componentid > 90000000) error.append("package.xml中配置的componentid属性的值必须大于10000000且小于90000000，当前配置为"+_componentid+"，请重新配置[componentid]！</br>");
				
					VocationComponentVO vocationComponentVO = new VocationComponentVO();
					// The VO keeps the raw attribute strings, not the parsed numbers.
					vocationComponentVO.setComponentid(componentid);
					vocationComponentVO.setComponentname(componentname);
					vocationComponentVO.setComponenttype(componentTypes);
					vocationComponentVO.setDescription(description);
					vocationComponentVO.setParentcomponentid(parentcomponentid);
					
					componentVOList.add(vocationComponentVO);
				}
				vdoVO.setVocationComponentVOList(componentVOList);
			}
		
			if(links != null && links.size() != 0)
			{
				if(links.size() > 1) error.append("package.xml中配置elmLinks节点时每个object节点下最多只能有一个此节点</br>");
			
				List link = ((Element) links.get(0)).elements("link");
				
				List linkVOList = new ArrayList();
				
				Iterator itLink = link.iterator();
				
				while(itLink.hasNext())
				{
					Element t = (Element) itLink.next();
					
					String entityid = t.attributeValue("entityid");
					String cpid = t.attributeValue("cpid");
					String menuid = t.attributeValue("menuid");
					String text = t.attributeValue("text");
					String url = t.attributeValue("url");
					String preid = t.attributeValue("preid");
					
					if(entityid == null || entityid.trim().length() == 0) error.append("请在package.xml中配置entityid属性，必须为数字[entityid]！</br>");
					if(cpid == null || cpid.trim().length() == 0) error.append("请在package.xml中配置cpid属性，必须为数字或*[cpid]！</br>");
					if(menuid == null || menuid.trim().length() == 0) error.append("请在package.xml中配置menuid属性[menuid]！</br>");
					if(text == null || text.trim().length() == 0) error.append("请在package.xml中配置text属性[text]！</br>");
					if(url == null || url.trim().length() == 0) error.append("请在package.xml中配置url属性[url]！</br>");
					// A blank or missing preid defaults to "-1" instead of being reported.
					if(preid == null || preid.trim().length() == 0) preid = "-1";
					
					int _entityid = myParseInt(entityid);
					// cpid "*" skips parsing and leaves _cpid at 0, so it passes the numeric check
					// while the stored cpid stays "*"; a null cpid goes through myParseInt and
					// gives -1.
					int _cpid = 0;
					if(cpid == null || !"*".equals(cpid.trim()))
					{
						_cpid = myParseInt(cpid);
					}
					int _menuid = myParseInt(menuid);
					
					if(_entityid == -1) error.append("package.xml中配置的entityid属性，必须为数字[entityid]！</br>");
					if(_cpid == -1) error.append("package.xml中配置的cpid属性，必须为数字[cpid]！</br>");
					if(_menuid == -1) error.append("package.xml中配置的menuid属性，必须为数字[menuid]！</br>");
					// Inclusive range 50 to 99; a non-numeric menuid gives -1 and fails both this
					// and the previous check.
					if(_menuid < 50 || _menuid > 99) error.append("package.xml中配置的menuid属性，必须为数字，区间为50到99[menuid]！</br>");
					
					// Upgrade mode deletes matching rows from temp_menu_workitem and
					// vocation_links for this entityid and menuid pair; install mode rejects a
					// pair already in vocation_links, so the same menuid may recur under another
					// entityid.
					if("1".equals(this.vo.getVocationInfoVO().getUpgrade()))
					{
						dbm.delete("delete from temp_menu_workitem where entityid="+_entityid+" and menuid="+_menuid);
						dbm.delete("delete from vocation_links where entityid="+_entityid+" and menuid="+_menuid);
					}
					else
					{
						if(dbm.executeQueryInt("select count(vocationid) from vocation_links where entityid="+_entityid+" and menuid="+_menuid) > 0)
						{
							error.append("package.xml中配置的menuid属性值不能与现有值重复，重复值为"+_menuid+"，请检查后重新配置，区间为50到99[menuid]！</br>");
						}
					}
						
					VocationLinkVO vocationLinkVO = new VocationLinkVO();
					vocationLinkVO.setCpid(cpid);
					vocationLinkVO.setEntityid(entityid);
					vocationLinkVO.setMenuid(menuid);
					vocationLinkVO.setText(text);
					vocationLinkVO.setUrl(url);
					vocationLinkVO.setPreid(preid);
					
					linkVOList.add(vocationLinkVO);
				}
				vdoVO.setVocationLinkVOList(linkVOList);
			}
			// An object is added even when it has neither components nor links.
			ret.add(vdoVO);
		}
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		return ret;
	}
	
	/**
	 * <Contents>
		<Content id="2501" name="飞机信息_CF61" datatype="8" hasflow="true">
			<listpage></listpage>
			<editpage></editpage>
		</Content>
	   </Contents>
	 */
	private List getVocationEntityVOList(Element root) throws Exception
	{
		StringBuffer error = new StringBuffer("");
		
		List ret = new ArrayList();
		// Contents is required and must appear once; after the throw below, vList has exactly one
		// element.
		List vList = root.elements("Contents");
		
		if(vList == null || vList.size() == 0)
		{
			error.append("请在package.xml配置实体信息：Contents节点！</br>");
		}
		
		if(vList.size() > 1) error.append("package.xml中实体信息Contents节点有且只有一个！</br>");
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		
		Element entity = (Element) vList.get(0);
		if(entity == null)
		{
			return ret;
		}
		else
		{
			// Zero Content elements yields an empty list without any message.
			List enList = entity.elements("Content");
			Iterator it = enList.iterator();
			
			while(it.hasNext())
			{
				VocationEntityVO vocationEntityVO = new VocationEntityVO();
				
				Element tEntity = (Element) it.next();
				String id = tEntity.attributeValue("id");
				
				if(id == null || id.trim().length() == 0) error.append("请在package.xml配置实体ID</br>");
				
				String name = tEntity.attributeValue("name");
				if(name == null || name.trim().length() == 0) error.append("请在package.xml配置实体名称</br>");
				
				String datatype = tEntity.attributeValue("datatype");
				if(datatype == null || datatype.trim().length() == 0) error.append("请在package.xml配置实体类型（4:工作项；8：自定义实体）</br>");
				
				int _id = myParseInt(id);
				int _datatype = myParseInt(datatype);
				
				// At most one of these messages per entity: datatype is checked first, id only
				// when datatype parsed, and the id range test is delegated to EntityUtils for
				// datatype 4 or 8, with any other number rejected.
				if(_datatype == -1) error.append("package.xml配置的实体类型必须为数字（4:工作项；8：自定义实体）</br>");
				else if(_id == -1) error.append("package.xml配置的实体ID必须为数字（1500-1999:工作项；2500-2999：自定义实体）</br>");
				else if(_datatype == 4)
				{
					if(!EntityUtils.isWorkitemObject4Voc(_id)) error.append("package.xml配置的实体ID范围出错，工作项ID不能为："+_id+"！（1500-1999:工作项）</br>");
				}
				else if(_datatype == 8)
				{
					if(!EntityUtils.isSimpleObject4Voc(_id)) error.append("package.xml配置的实体ID范围出错，自定义实体ID不能为："+_id+"！（2500-2999：自定义实体）</br>");
				}
				else error.append("package.xml配置的实体datatype范围出错！（4:工作项；8：自定义实体）</br>");
				
				String hasflow = tEntity.attributeValue("hasflow");
				// hasflow is true for any value other than exactly "false", so "true", "FALSE" or
				// "yes" all give true, while a missing attribute gives false.
				if(hasflow == null) hasflow = "false";
				
				// Page children are optional and default to empty text.
				String listpage = tEntity.element("listpage") == null ? "" : tEntity.element("listpage").getText();
				String editpage = tEntity.element("editpage") == null ? "" : tEntity.element("editpage").getText();
				String relatepage = tEntity.element("relatepage") == null ? "" : tEntity.element("relatepage").getText();
				
				
				// Resources is optional; each of its five children defaults to "" when missing.
				Element res = tEntity.element("Resources");
				String position_icon="",cfg_entity_icon="",open_icon="",config_menu="",open_menu="";
				if(res!=null){
					Element pi = res.element("position_icon");//实体的导航图标
					position_icon = pi == null ? "" : pi.getText();
					
					Element oi = res.element("open_icon");//实体（打开实体）图标
					open_icon = oi == null ? "" : oi.getText();
					
					Element cm = res.element("config_menu");//一级实体配置模块
					config_menu = cm == null ? "" : cm.getText();
					
					Element om = res.element("open_menu");//一级实体程项模块
					open_menu = om == null ? "" : om.getText();
					
					Element cei = res.element("cfg_entity_icon");//实体（配置实体）图标
					cfg_entity_icon = cei == null ? "" : cei.getText();
				}
				
				vocationEntityVO.setEntityid(id);
				vocationEntityVO.setName(name);
				vocationEntityVO.setDatatype(datatype);
				vocationEntityVO.setHasflow(!hasflow.equals("false"));
				vocationEntityVO.setListpage(listpage);
				vocationEntityVO.setEditpage(editpage);
				vocationEntityVO.setRelatepage(relatepage);	
				
				vocationEntityVO.setPositionIcon(position_icon);
				vocationEntityVO.setCfgEntityIcon(cfg_entity_icon);
				vocationEntityVO.setOpenIcon(open_icon);
				vocationEntityVO.setConfigMenu(config_menu);
				vocationEntityVO.setOpenMenu(open_menu);
				
				ret.add(vocationEntityVO);
			}
		}
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		return ret;
	}
	
	/**
	 * <Navigation>
			<embedpage>say_hello, hello world  ${test1}</embedpage>
			<url>http://www.baidu.com</url>
			<configpage>say_hello2, hello world  ${test2}</configpage>
			<resource>reslib/erp/images/guide/approve.png</resource>
		</Navigation>
	 */
	private String getManageComponentID(Element root) throws Exception
	{
		// Reads the optional managecomponentid child of the single Navigation element; an absent
		// child or empty text returns "" with no database access.
		StringBuffer error = new StringBuffer("");
		
		List vList = root.elements("Navigation");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml配置导航信息[Navigation]</br>");
		if(vList.size() > 1) error.append("package.xml中配置的导航信息[Navigation]节点有且只有一个</br>");
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		Element element = (Element) vList.get(0);
		String managecomponentid = element.element("managecomponentid") == null ? "" : element.element("managecomponentid").getText();
		// The test is against exact "", so whitespace-only text goes on to parsing and is reported
		// as non-numeric.
		if("".equals(managecomponentid))
		{
			return managecomponentid;
		}
		else
		{
			int _managecomponentid = myParseInt(managecomponentid);
			if(_managecomponentid == -1) error.append("package.xml中配置的managecomponentid属性，必须为数字[managecomponentid]！</br>");
			
			if(_managecomponentid != -1)
			{
				// Same rule as for component ids: upgrade "1" deletes the existing row, install
				// rejects an id already stored.
				if("1".equals(vo.getVocationInfoVO().getUpgrade()))
				{
					dbm.delete("delete from org_functioncomponent where componentid = " + managecomponentid);
				}
				else
				{
					if(dbm.executeQueryInt("select count(componentid) from org_functioncomponent where componentid = "+managecomponentid) > 0)
					{
						error.append("package.xml中配置的managecomponentid属性的值"+_managecomponentid+"已经在数据库中存在，请重新检查配置[managecomponentid]！</br>");
					}
				}
			}
			
			// Inclusive range check that also runs after a parse failure, so a non-number produces
			// a second message here.
			if(_managecomponentid < 10000000 || _managecomponentid > 90000000) error.append("package.xml中配置的managecomponentid属性的值必须大于10000000且小于90000000，当前配置为"+_managecomponentid+"，请重新配置[managecomponentid]！</br>");
		}
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		return managecomponentid;
	}
	
	/**
	 * Builds the navigation VO from the single Navigation element: resource text becomes navipic,
	 * configpage text becomes cfgurl, and at most one links element supplies custom links whose
	 * name, url and positon_icon attributes are all required; collected messages are thrown at the
	 * end.
	 */
	private VocationNaviVO getVocationNaviVO(Element root) throws Exception
	{
		StringBuffer error = new StringBuffer("");
		VocationNaviVO vocationNaviVO = new VocationNaviVO();
		
		List vList = root.elements("Navigation");
		
		if(vList == null || vList.size() == 0) error.append("请在package.xml配置导航信息[Navigation]</br>");
		if(vList.size() > 1) error.append("package.xml中配置的导航信息[Navigation]节点有且只有一个</br>");
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		Element element = (Element) vList.get(0);
		String reso = element.element("resource") == null ? "" : element.element("resource").getText();
		String cfgurl = element.element("configpage") == null ? "" : element.element("configpage").getText();
		vocationNaviVO.setCfgurl(cfgurl);
		vocationNaviVO.setNavipic(reso);
		
		List links = element.elements("links");
		// With two or more links elements none are read, because the branch below needs exactly
		// one.
		if(links.size() > 1 )
		{
			error.append("package.xml中配置的导航信息[Navigation]节点中links节点最多只能有一个</br>");
		}
		
		List link = new ArrayList();
		if(links != null && links.size() == 1)
		{
			List linkVOs = ((Element) links.get(0)).elements("link");
			Iterator itLink = linkVOs.iterator();
			
			while(itLink.hasNext())
			{
				VocationCustomLinksVO vocationCustomLinksVO = new VocationCustomLinksVO();
				Element linkVO = (Element) itLink.next();
				String name = linkVO.attributeValue("name");
				if(name == null || name.trim().length() == 0) error.append("请在package.xml中link节点配置导航名称name</br>");
				
				String url = linkVO.attributeValue("url");
				if(url == null || url.trim().length() == 0) error.append("请在package.xml中link节点配置导航地址url</br>");
				
				// The attribute is read under the name positon_icon exactly, so a differently
				// spelled attribute counts as missing.
				String positon_icon = linkVO.attributeValue("positon_icon");
				if(positon_icon == null || positon_icon.trim().length() == 0) error.append("请在package.xml中link节点配置导航地址访问页面的图标positon_icon</br>");
				
				vocationCustomLinksVO.setName(name);
				vocationCustomLinksVO.setUrl(url);
				vocationCustomLinksVO.setPositon_icon(positon_icon);
				link.add(vocationCustomLinksVO);
			}
		}
		
		vocationNaviVO.setVocationCustomLinksVO(link);
				
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		return vocationNaviVO;
	}
	
	
	
	/**
	 * Unlike the other readers, this one throws on the first problem; Reports is optional, and
	 * each Group needs a non-blank name and yields one VO holding only that name.
	 */
	private List getVocationReportVOList(Element root) throws Exception
	{
		List ret = new ArrayList();
		
		List reports = root.elements("Reports");
		if(reports != null && reports.size() > 1)
			throw new Exception("package.xml配置的报表分组[Reports]最多只能有一个或者没有！</br>");
		
		// root.element returns the first Reports child, which the check above makes the only one.
		Element asyroot = root.element("Reports");
		if(asyroot == null) return ret;
		List vList = asyroot.elements("Group");
		
		if(vList == null) return ret;
		
		for(int i = 0 ; i < vList.size() ; i++ )
		{
			VocationReportVO vocationReportVO = new VocationReportVO();
			
			Element objectyp = (Element) vList.get(i);
			
			String grpname = objectyp.attributeValue("name");
			if(grpname == null || grpname.trim().length()==0) throw new Exception("请在package.xml配置报表分组名称！</br>");
			vocationReportVO.setGrpname(grpname);
			
			ret.add(vocationReportVO);
		}
		
		return ret;
	}
	
	
	
	/**
	 * Relations is optional; each Relation needs a relatype attribute and an entity child whose
	 * text becomes the entity name, with a missing child giving "" plus a message.
	 */
	private List getVocationRelationVO(Element root) throws Exception
	{
		StringBuffer error = new StringBuffer("");
		List ret = new ArrayList();
		
		List reports = root.elements("Relations");
		if(reports != null && reports.size() > 1)
			throw new Exception("package.xml配置关系节点[Relations]最多只能有一个或者没有！</br>");
		
		Element asyroot = root.element("Relations");
		if(asyroot == null) return ret;
		List vList = asyroot.elements("Relation");
		
		if(vList == null) return ret;
		
		for(int i = 0 ; i < vList.size() ; i++ )
		{
			VocationRelationVO vocationRelationVO = new VocationRelationVO();
			
			Element element = (Element) vList.get(i);
			
			String relatype = element.attributeValue("relatype");
			if(relatype == null || relatype.trim().length()==0) error.append("请在package.xml配置关系类型[relatype]</br>");
			
			Element entityele = element.element("entity");
			
			if(entityele == null) error.append("请在package.xml配置关系实体名称</br>");
			
			String entityname = entityele == null ? "" : entityele.getText();
			
			
			if(entityname == null) error.append("请在package.xml配置关系实体名称</br>");
			
			
			
			vocationRelationVO.setEntityName(entityname);
			vocationRelationVO.setRelatype(relatype);
			ret.add(vocationRelationVO);
		}
		
		
		if(!"".equals(error.toString())) throw new Exception(error.toString());
		
		return ret;
	}
	
	
	
	/**
	 * Builds the package info from root attributes, collecting all problems and throwing them
	 * together before any value is stored.
	 */
	private VocationInfoVO getVocationInfoVO(Element root) throws Exception
	{
		VocationInfoVO vo = new VocationInfoVO();
		StringBuffer msg = new StringBuffer("");
		
		String code = root.attributeValue("code");
		String upgrade = root.attributeValue("upgrade");
		String displayname = root.attributeValue("displayname");
		// description is the only attribute read here that is optional.
		String description = root.attributeValue("description");
		String name = root.attributeValue("name");
		String ismergestruts = root.attributeValue("ismergestruts");
		
	
		if(code == null || code.trim().length() == 0) msg.append("请在package.xml中配置行业组件编号[code]！</br>");
		// A null or blank code also reaches myParseInt and gives -1, which fails both numeric
		// checks, so a missing code yields three messages; 51 is the smallest accepted value.
		int _code = myParseInt(code);
		if(_code == -1) msg.append("package.xml中配置的行业组件编号必须为数字且必须大于50[code]！</br>");
		if(_code <= 50) msg.append("package.xml中配置的行业组件编号必须为数字且必须大于50[code]！</br>");
		
		// upgrade only has to be non-blank here; elsewhere only "1" selects the upgrade path and
		// any other value is treated as install.
		if(upgrade == null || upgrade.trim().length() == 0) msg.append("请在package.xml中配置行业组件是升级还是安装[upgrade]！</br>");
		if(displayname == null || displayname.trim().length() == 0) msg.append("请在package.xml中配置行业组件显示名称[displayname]！</br>");
		if(name == null || name.trim().length() == 0) msg.append("请在package.xml中配置行业组件名称[name]！</br>");
		if(ismergestruts == null || ismergestruts.trim().length() == 0) msg.append("请在package.xml中配置是否自动合并struts文件[ismergestruts]！</br>");
		
		
		if(!msg.toString().equals("")) throw new Exception(msg.toString());
		
		vo.setCode(code);
		vo.setName(name);
		vo.setDescription(description);
		vo.setDisplayname(displayname);
		vo.setUpgrade(upgrade);
		vo.setIsmergestruts(ismergestruts);
		
		return vo;
	}

	// returns -1 when the value is not a number
	private int myParseInt(String value)
	{
		try
		{
			// Null, blank, spaced or non-numeric input all end up as -1, and a literal "-1" in the
			// XML is indistinguishable from them, so callers treat it as invalid too.
			return Integer.parseInt(value);
		}
		catch(Exception e)
		{
			return -1;
		}
	}
}
