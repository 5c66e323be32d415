package com.galnevia.eis;

/**
 * In addUsers, each user is keyed by its code attribute. Each role carries a rolecode and one org
 * child. getUsers takes one dataquery element with code, userName and userUid. Its reply may hold
 * several dataoutput entries when more than one user matches.
 */
public interface IUserService {
	/**
	 * 1.批量导入用户功能接口
	 * @param xmlStr String 保存用户的XML
	 * 更新用户信息接口

	     <?xml version="1.0" encoding="GB2312" ?>
	 <users>
	  <user code="user-0001">
	  <userinfo>
   <userName>用户名</userName>
   <userUid>用户ID（用于Flow登录）</userUid>
   <userCode>工号</userCode>
   <userDepartment>所在部门</userDepartment>
   <userTitle>职称</userTitle>
   <userPostion>职位</userPostion>
   <userQQ>QQ号</userQQ>
   <userEmail>Email</userEmail>
   <userTel>电话</userTel>
   <userFax>传真</userFax>
   <userMobile>移动电话</userMobile>
   <userAddress>地址</userAddress>
   <userWorkAge>工作经验（年）</userWorkAge>
   <userWorkAddress>工作地点</userWorkAddress>
   <userWorkStartDate>任职时间（日期格式）</userWorkStartDate>
   <gender>0</gender>
   <birthday>生日</birthday>
   <degree>学位</degree>
   <roles>
    <role rolecode="用户所拥有的角色代码">
     <org type="" code="" centerId="必须要关联组织单元和对象，这里如果项目为0，就则否" orgtypename="">A</org>
    </role>
    <role rolecode="用户所拥有的角色代码">
     <org type="" code="" centerId="必须要关联组织单元和对象，这里如果项目为0，则否" orgtypename="">B</org>
    </role>
   </roles>
   </userinfo>
  </user>
 </users>
	 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String addUsers(String xmlStr);
	/**
	 * 获取用户信息接口 根据用户代码 用户名（对应协同OA中的用户ID） 用户ID（ad中的用户名）获取信息
	 * @param xmlStr String
	 * @return String

	      <dataquery code="user-0001" userName="test" userUid="1" />


	"""""""""""""""""""""""""""""""""""""""返回结果""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
	 <outponts>
	        <dataoutputs>
	        <dataoutput code="user-0001">可以是多个具体的用户 返回信息</dataoutput>
	      </dataoutputs>
    </outponts>
	"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String getUsers(String xmlStr);

}
