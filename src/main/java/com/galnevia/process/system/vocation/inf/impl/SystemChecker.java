/*
 * Decides whether the installed system meets a package's version requirements. doConfig runs two
 * checks on lists held by the VocationVO, using the DBManager passed to the constructor. Platform
 * (VP) versions are compared against a value read from cfg_dictionarypara, and vocation (VC)
 * code/version pairs are looked up in vocation_info. It returns true only when both checks pass.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationVO;
import com.galnevia.process.system.vocation.vo.VocationVersionVO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SystemChecker implements IVocationConfig {
	private VocationVO vo = null;
	private DBManager ds = null;

	public SystemChecker(VocationVO vo, DBManager ds) {
		this.vo = vo;
		this.ds = ds;
	}

	public boolean doConfig() {
		boolean flag = false;
		List vp_versions = vo.getVocationVersionVPList();
		List vc_versions = vo.getVocationVersionVCList();
		VocationVersionVO vpvo = getVPVersion();
		VocationVersionVO vcvo = null;

		/*********************** VP *****************************************/
		boolean vpFlag = false;
		// An empty VP list passes. Otherwise at least one listed version must compare as 1 against
		// the database version, and a failed lookup, which returns null, fails the check.
		if (vp_versions == null || vp_versions.size() == 0) {
			vpFlag = true;
		} else if (vpvo != null) {
			for (int i = 0; i < vp_versions.size(); i++) {
				VocationVersionVO vp = (VocationVersionVO) vp_versions.get(i);
				if (vp.compareTo(vpvo) == 1) {
					vpFlag = true;
					break;
				}
			}
		}

		/****************** VC ***************************************/
		boolean vcFlag = false;
		// vcSet gathers every distinct code and vcTempSet the codes that have a matching row, so
		// each code needs only one of its listed versions installed. With (A,1.0), (A,2.0) and
		// (B,1.0), finding A 2.0 and B 1.0 passes.
		Set vcSet = new HashSet();
		Set vcTempSet = new HashSet();
		if (vc_versions == null || vc_versions.size() == 0) {
			vcFlag = true;
		} else {
			for (int i = 0; i < vc_versions.size(); i++) {
				vcvo = (VocationVersionVO) vc_versions.get(i);
				String vcCode = vcvo.getCode();
				vcSet.add(vcCode);
				/************************* get now vocation version *******************************/
				boolean bv = getNowVCVersion(vcvo.getCode(), vcvo.getVersion());
				if (bv) {
					vcTempSet.add(vcCode);
				}

			}
			if (vcSet.size() == vcTempSet.size()) {
				vcFlag = true;
			}
		}

		if (vpFlag && vcFlag) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Keeps only the first two dot-separated parts, so 3.2.5 becomes 3.2, while 3 or a blank value
	 * becomes an empty version; a query error returns null.
	 */
	private VocationVersionVO getVPVersion() {
		VocationVersionVO vo = new VocationVersionVO();
		String sql = "select paravalue from cfg_dictionarypara where paraid=999101";
		try {
			String version = "";
			String db_version = ds.executeQueryString(sql);
			if (db_version != null && db_version.trim().length() != 0) {
				// This local array shadows the ds field for the rest of the block.
				String[] ds = db_version.split("\\.");
				if (ds.length >= 2) {
					version = ds[0] + "." + ds[1];
				}
			}
			vo.setVersion(version);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return vo;
	}

	/**
	 * checks whether vocation_info contains the given code and version
	 * 
	 * @param vc_code
	 * @param vc_version
	 * @return
	 */
	private boolean getNowVCVersion(String vc_code, String vc_version) {
		boolean bo = false;
		try {
			// Single quotes in both values are doubled before they go into the literals, and any
			// query error counts as not installed.
			String sql = "select code from vocation_info where code = '" + escapeLiteral(vc_code) + "' and version='" + escapeLiteral(vc_version) + "'";
			Vector vtr = ds.executeQueryVector3(sql);
			if (vtr != null && vtr.size() != 0) {
				bo = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bo;
	}

	/**
	 * For example, O'Hara becomes O''Hara; null stays null, which concatenates as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
