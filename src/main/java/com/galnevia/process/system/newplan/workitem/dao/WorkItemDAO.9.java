package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.newplan.vo.SeqVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkItemDAO {
	
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;

	
	
	/**
	 * 更新时工作项信息
	 * @param wif
	 * @param modifyPerson
	 * @param fileInfos 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public void uptWorkItem(WorkItemFormVO wif, int modifyPerson, List fileInfos) throws Exception {
		List sqlLists = new ArrayList();
		HashMap richTextMap = new HashMap();
		
		List sqlLists2 = new ArrayList();
		try {
			//更新的自定义信息字段sql
			StringBuffer customFieldSQL = new StringBuffer();	
			//更新的系统字段sql
			StringBuffer systemFieldSQL = new StringBuffer();
			//自定义字段集合
			List fieldList = wif.getFieldList();
			
			//当前时间
			Date currentDate=new Date();

			//更新sql中 更新字段值的部分
			String fieldString = "[fieldName] = '[fieldValue]'";
			for(int i = 0; i <fieldList.size();i ++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) fieldList.get(i);
				if(fieldVO.getSystype() == 1) {
					/**S1. 权限信息 begin*/
					if(fieldVO.getName().startsWith("roleID")) {
						String roleID = fieldVO.getName().substring(6, fieldVO.getName().length());
						if(EntityUtils.isSimpleObject(wif.getEntityID())){
							sqlLists.add("delete from "+EntityUtils.getTableName(wif.getEntityID())  + "_access" + " where id=" + String.valueOf(wif.getWorkItemID()+ " and roleid="+roleID));
						}
						//S1.5 权限信息 end
						/**S1.6 权限-人员信息 begin*/
						if(fieldVO.getValue() == null || fieldVO.getValue().trim().length() == 0){
							
						}else{
							sqlLists2.add("insert into " + EntityUtils.getTableName(wif.getEntityID()) + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
									+" values ('" + roleID + "','1','" + wif.getWorkItemID() + "','" +  fieldVO.getValue() + "','" +  String.valueOf(modifyPerson) + "'," +  DateUtil.convertDate(currentDate) + ")");
						}
					}else{
						if(!systemFieldSQL.toString().equals(""))
							systemFieldSQL.append(",");
						if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
							systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
						}else{
							//系统字段为空时按字段类型写入 0 或 null
							String value = fieldVO.getValue();
							if("departmentid".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("projectid".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("actualfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("actualstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("actualworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("closedate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("opendate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("planfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("planstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("completepercent".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("planworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else 
							if("reqfinishdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("reqstartdate".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
							}else 
							if("reqworktime".equals(fieldVO.getName())&&"".equals(value)){
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "0"));
							}else if("parent".equals(fieldVO.getName())){
								
								if("".equals(value)){//更新父工作项为空时，projectid、phaseid、parent 都置为空
									systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));

									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
									
									systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'","null"));

								}else{
									//获取工作项编码规则的配置信息
									NewPlanWorkitemConfigDao npwcd = new NewPlanWorkitemConfigDao(this.dbm);
									NewPlanWorkiteminfoVo npwvo = npwcd.getworkiteminfo(wif.getEntityID());
									//获取新的序列号
									GetSequencekey gs = new GetSequencekey(dbm);
									//value:项目id##项目编号##阶段id##阶段编号##父工作项id##父工作项编号
									String[] valuearray = value.split("##");
									String sq = "";
									boolean flag=true;
										//是否使用编码规则管理 否则为插入父工作们id及编号
										if(npwvo.getUsable()==1){
									//使用父工作项编码规则管理
											if(npwvo.getTop()==1){
									//按工作项类型配置 是否有配置	
												String str = gs.getOldWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												String[] strarray = str.split("&");
												if(strarray.length>0){
									//工作项父工作项 是否为空			
													if(valuearray.length==0&&strarray.length>0){
														gs.clearTopProjet(wif.getEntityID()+"",wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length==2&&strarray[0].equals(valuearray[0])){
									//工作项更改工作项负责人 但是项目未发生变化
														flag=false;
													}else if((valuearray.length==2&&strarray.length==0)||(valuearray.length==2&&!strarray[0].equals(valuearray[0]))){
									//工作项更新 项目			
														gs.updateTopPoject(wif.getWorkItemID()+"",valuearray[0]);
														flag=false;
													}else if((valuearray.length==4&&strarray[0].equals(valuearray[0]))||strarray.length==0||(valuearray.length==4&&strarray[0].equals(valuearray[0])&&strarray[1]!=valuearray[2])){
									//工作项项目 未发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateTopPhase(wif.getWorkItemID()+"",sq,strarray[2]);
													}else if((valuearray.length==4&&strarray.length==0)||(valuearray.length==4&&strarray[0].equals("")&&strarray[2].equals(""))||(valuearray.length==4&&!strarray[0].equals(valuearray[0])&&strarray[1]!=valuearray[2])){
									//工作项项目 发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateTopProjectPhase(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else{
														flag=false;
													}
													
												}else{
													flag=false;
												}
												
											}else{
									//按工作项项目配置 是否有配置
												String str = gs.getOldProjectWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												String[] strarray = str.split("&");
												if(strarray.length>0){
									//工作项父工作项 是否为空			
													if(valuearray.length==0){
														gs.clearTopPoject(wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length>0&&valuearray[0].equals(strarray[0])&&valuearray.length<4){
									//工作项更改工作项负责人 但是项目未发生变化
														gs.clearTopPoject(wif.getWorkItemID()+"");
														flag=false;
													}else if(valuearray.length>0&&valuearray.length<4){
									//工作项更新 项目			
														gs.updateTopPoject(wif.getWorkItemID()+"",valuearray[0]);
														flag=false;
													}else if((valuearray.length>0&&valuearray[0].equals(strarray[0])&&strarray.length==1)||(valuearray.length>0&&valuearray[0].equals(strarray[0])&&valuearray.length>4&&!valuearray[5].equals(strarray[1]))){
									//工作项项目 未发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateParentWorkItemID(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else if((valuearray.length>0&&!valuearray[0].equals(strarray[0])&&valuearray.length>4&&!valuearray[5].equals(strarray[1]))){
									//工作项项目 发生变化
														SeqVO svo = new SeqVO();
														if(valuearray.length>0){
															svo.setProjectid(valuearray[0]);
														}else{
															svo.setProjectid("");
														}
														if(valuearray.length>2){
															svo.setPhaseid(valuearray[2]);
														}else{
															svo.setPhaseid("");
														}
														svo.setRecodeentityid(npwvo.getBeforeid());
														if(valuearray.length>5){
															svo.setRecodeid(valuearray[5]);
														}else{
															svo.setRecodeid("");
														}
														svo.setWorkitemid(wif.getWorkItemID()+"");
														sq =  gs.getNewSequencekey(svo);
														gs.updateProjetcAndParentWorkItemID(wif.getWorkItemID()+"",strarray[2],sq,valuearray[0]);
													}else{
														flag=false;
													}
												}else{
													flag=false;
												}
											}
										}
									if(npwvo.getUsable()==0){
										systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
										if(valuearray.length>=2){
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
										}else{
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
										}
										
										systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
										systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", "null"));
									}else{
										if(npwvo.getTop()==1){
											systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "null"));
											if(valuearray.length>0){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
											}
											if(valuearray.length>2){
												
												String old = gs.getOldWorkItemID(wif.getWorkItemID()+"",wif.getEntityID()+"");
												String[] str = old.split("&");
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", valuearray[2]));
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'",valuearray[2]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", "null"));
											}
										}else if(npwvo.getTop()==0){
											systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", npwvo.getBeforeid()));
											if(valuearray.length>0&&!valuearray[0].equals("")){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", valuearray[0]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "projectid").replace("'[fieldValue]'", "null"));
											}
											systemFieldSQL.append(","+fieldString.replace("[fieldName]", "phaseid").replace("'[fieldValue]'", "null"));
											
											if(valuearray.length>5){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'", valuearray[5]));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "parentworkitemid").replace("'[fieldValue]'","null"));
											}
										}
										
										if(flag!=false){
											if(!"".equals(sq)&&!"null".equals(sq)){
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "sequencekey").replace("'[fieldValue]'", "'"+sq+"'"));
											}else{
												systemFieldSQL.append(","+fieldString.replace("[fieldName]", "sequencekey").replace("'[fieldValue]'", "null"));
											}
										}
									}
								}
							}else{
								systemFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("[fieldValue]", fieldVO.getValue()));
							}
						}
					}
					/**S1.6 权限-人员信息 END*/
				}else{
					/**S2. 将自定义字段用逗号拼起来*/
					if(!customFieldSQL.toString().equals(""))
						customFieldSQL.append(",");
					//数据类型为日期类型要以特殊的语法封装起来
					if(fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")){
						customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", "to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
					}else{
						if(fieldVO.getDataType() == 30){
							//富文本的更新处理
							UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(wif.getEntityID()), fieldVO.getName(), " where itemid = "+wif.getWorkItemID(), fieldVO.getValue(), richTextMap);
							customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'", UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
						}else{
							customFieldSQL.append(fieldString.replace("[fieldName]", fieldVO.getName()).replace("[fieldValue]", fieldVO.getValue()));
						}
					}
					
					//附件 更新时 删除以前的字段下的附件关系
					if(fieldVO.getDataType() == 95){
						for(int j=0;j<fileInfos.size();j++){
							PageFileInfoVO vo=(PageFileInfoVO)fileInfos.get(j);
							if(fieldVO.getName().equals(vo.getFieldName())){
								if("true".equals(vo.getIsOver())&&"true".equals(vo.getIsSuccess())){
									//有成功上传的文件，删除以前字段下的附件关系
									sqlLists.add("delete from "+FileInfoTools.getFileInfoRelTable("1",dbm)+" where entityid="+wif.getEntityID()
											+" and entityinstanceid="+wif.getWorkItemID()+" and fieldName='"+fieldVO.getName()+"'");
									break;
								}
							}
						}
					}
					
				}
			}
			//更新工作项系统基本信息，添加修改人员，修改日期
			String modifysql;
			if(EntityUtils.isSimpleObject(wif.getEntityID())){
				//独立实体增加负责人
				modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
						+ "_[xxx] SET owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				if(wif.getOwner().equals("")){
					modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
							+ "_[xxx] SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				}
			}else{
				modifysql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
						+ "_[xxx] SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
			}

			//判断,当systemFieldSQL不等于""时就执行
			if(!systemFieldSQL.toString().equals("")){
				//修改人员和时间需要转换
				String modifysql_vo = modifysql.replace("[xxx]", String.valueOf(wif.getEntityID()))
								.replace("[values]", systemFieldSQL.toString())
								.replace("[idValue]", String.valueOf(wif.getWorkItemID()))
								.replace("[modifyperson]",String.valueOf(modifyPerson))
								.replace("[modifydate]",DateUtil.convertDate(new Date()));
				if(EntityUtils.isSimpleObject(wif.getEntityID())){
					modifysql_vo = modifysql_vo.replace("[owner]", String.valueOf(wif.getOwner()));
				}
				//向集合中加入 系统字段更新sql
				sqlLists.add(modifysql_vo);
				log.info("更新工作项系统信息[sql]："+modifysql_vo);
			}
			//更新工作项系统基本信息 【完】
			
			//更新工作项自定义信息
			String customFieldSql = "UPDATE " + EntityUtils.getTableNameHeader(wif.getEntityID())
					+ "_[xxx]_field SET [values] WHERE itemid = '[idValue]'";
			if(!customFieldSQL.toString().equals("")) {
				String customUpdateSql = customFieldSql.replace("[xxx]",String.valueOf(wif.getEntityID()))
								.replace("[values]", customFieldSQL.toString())
								.replace("[idValue]", String.valueOf(wif.getWorkItemID()));
				//向集合中加入 自定义字段更新sql
				sqlLists.add(customUpdateSql);
				log.info("更新工作项自定义信息[sql]："+customUpdateSql);
			}
			
			//按照工作项id更新工作项权限信息
			for(int i = 0; i <sqlLists2.size();i ++) {
				sqlLists.add(sqlLists2.get(i));
			}
			
			//附件的更新处理
			sqlLists.addAll(new FileUploadDAO(dbm, "1").getAddFileListSQL(fileInfos,wif.getEntityID()+"",wif.getWorkItemID()+""));
			//执行批量更新
			dbm.executeBatch(sqlLists);
			//处理大字段
			dbm.updateClob4Oracle(richTextMap);
		} 
		catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	
}
