/*
 * Turns an uploaded Excel workbook of risks into a list of RiskVO objects, each with its follow-up
 * assessment entries and extra trait values. The constructor parses the stream with the jxl
 * library and keeps the Workbook. getRiskInfoList then reads the first sheet row by row and closes
 * the workbook on the way out, so an instance serves one read. Row 0 is a header, and row 1 always
 * starts a risk. Each later row either starts a new risk (any of columns 0–2 filled) or adds an
 * assessment to the current one, and text cells are mapped to stored values through DictionaryPara
 * lists.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.action.system.tools.ReadExcelFileBean;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ReadExcelFile
{
	/**
	 * Shared by all instances; entries are recorded under the ReadExcelFileBean class name, not
	 * this class.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ReadExcelFileBean.class.getName());
	private ExcelUtil util = new ExcelUtil();
	/**
	 * Set by the constructor; getRiskInfoList reads its first sheet and closes it.
	 */
	private Workbook book = null;

	public ReadExcelFile(InputStream inputStream) throws Exception
	{
		try
		{
			// Parses the whole stream into memory; this class never closes the stream itself, so
			// the caller keeps ownership of it.
			book = Workbook.getWorkbook(inputStream);
		} catch (BiffException e)
		{
			e.printStackTrace();
			log.error("ReadExcelFile() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			// Parse and read failures are both rethrown as a plain Exception carrying only the
			// message, so callers cannot tell the two apart by type.
			throw new Exception(e.getMessage());
		} catch (IOException e)
		{
			e.printStackTrace();
			log.error("ReadExcelFile() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

    /**
     *
     *功能：   构造风险VO的List
     * @return
     * @throws Exception
     */
	public List getRiskInfoList() throws Exception
	{
		// Stays empty when the sheet has only the header row, because the loop below starts at row
		// 1.
		List riskInfoList = new ArrayList(0);
		try
		{
			Sheet sheet = book.getSheet(0);
			int rows = sheet.getRows();
			int columns = sheet.getColumns();
			// riskVo is the risk being built and processList holds its assessment entries; both
			// reach the result only when the next risk row starts or the last row is reached.
			RiskVO riskVo = new RiskVO();
			List processList = new ArrayList();
			// Row 0 is skipped here; it is read only for trait names in the header.
			for (int i = 1; i < rows; i++)
			{
				// Row 1 goes to the else branch and always fills the initial riskVo, even if its
				// first three cells are blank.
				if (i > 1)
				{

					// A row with columns 0, 1 and 2 all blank continues the current risk and adds
					// at most one assessment entry.
					if (sheet.getCell(0, i).getContents().equals("")
							&& sheet.getCell(1, i).getContents().equals("")
							&& sheet.getCell(2, i).getContents().equals(""))
					{
						RiskVO processVo = new RiskVO();
						// The last four columns hold an assessment (title, remark, person, date).
						// It is kept only when remark, person and date are all filled; the title
						// is not checked. Example: with 25 columns, cells 22, 23 and 24 must be
						// non-empty, and the title comes from cell 21.
						if (sheet.getCell(columns-1,i).getContents().equals("")
								||sheet.getCell(columns-2, i).getContents().equals("")
								||sheet.getCell(columns-3,i).getContents().equals(""))
						{

						}else
						{
							processVo.setTitleOFRiskassess(sheet.getCell(
									columns - 4, i).getContents());
	                        processVo.setRemark(sheet.getCell(columns-3,i).getContents());
	                        processVo.setPersonName(sheet.getCell(columns-2,i).getContents());
	                        processVo.setModifydate(ExcelUtil.getDateText(sheet.getCell(columns-1,i), "yyyy-MM-dd"));
	                        processList.add(processVo);
						}

						// On the final row the pending risk must be added here, because no later
						// risk row will do it.
						if (i==rows-1)
						{
							riskVo.setRiskProcess(processList);
                            riskInfoList.add(riskVo);
						}

					} else
					{
                         // A new risk row closes the previous risk: its gathered assessments are
                         // attached and it is added before riskVo is replaced. Example: rows 1
                         // (risk A), 2 (blank start, assessment) and 3 (risk B) give A with its
                         // entry, added at row 3, then B, added because row 3 is the last.
                         riskVo.setRiskProcess(processList);
                         riskInfoList.add(riskVo);
						 riskVo=new RiskVO();
                         processList=new ArrayList();
						riskVo.setTitle(sheet.getCell(0, i).getContents());
						riskVo.setDescription(sheet.getCell(1, i)
								.getContents());
						// Stays -1 when the cell text matches no name in the PJ_RISK_RISKTYPE
						// list. The loop has no break, so if names repeat, the last matching entry
						// wins; the same holds for every lookup below.
						int value5 = -1;
						DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
								.getInstance().getPara("DictionaryPara");
						List typeList = dictionaryPara
								.getValue("PJ_RISK_RISKTYPE");
						for (int k = 0; k < typeList.size(); k++)
						{
							ParaInfo paraInfo = (ParaInfo) typeList.get(k);
							if (sheet.getCell(2, i).getContents().equals(
									paraInfo.name))
							{
								value5 = Integer.parseInt(paraInfo.value);
							}
						}
						riskVo.setRiskType(value5);
						riskVo.setIdentifyDate(ExcelUtil.getDateText(sheet.getCell(3, i), "yyyy-MM-dd"));
						riskVo.setIdentifypersonName(sheet.getCell(4,i).getContents());
						int probabilityValue = -1;
						List eventList = dictionaryPara
								.getValue("PJ_RISK_PROBILITY");
						for (int m = 0; m < eventList.size(); m++)
						{
							ParaInfo paraInfo = (ParaInfo) eventList.get(m);
							if (sheet.getCell(5, i).getContents().equals(
									paraInfo.name))
							{
								probabilityValue = Integer
										.parseInt(paraInfo.value);
							}
						}
						riskVo.setRiskprobabilityId(probabilityValue);
						int affectValue = -1;
						List affectList = dictionaryPara
								.getValue("PJ_RISK_AFTEREFFECT");
						for (int q = 0; q < affectList.size(); q++)
						{
							ParaInfo paraInfo = (ParaInfo) affectList.get(q);
							if (sheet.getCell(6, i).getContents().equals(
									paraInfo.name))
							{
								affectValue = Integer.parseInt(paraInfo.value);
							}
						}
						riskVo.setAfterEffectID(affectValue);
						int s= 0;
						int gradeValue = 0;
						// A blank effect cell means 0. Any other text must parse as an int, or the
						// NumberFormatException is caught below and the whole read fails.
						if (sheet.getCell(7, i).getContents().equals(""))
                        {
							gradeValue = 0;
						} else
						{
							gradeValue = Integer.parseInt(sheet.getCell(7, i)
									.getContents());
						}
						riskVo.setEffect(gradeValue);
						// Time frame and deal strategy keep the dictionary value as a string, with
						// "-1" when nothing matches, unlike the int lookups around them.
						String timeFrameValue = "-1";
						List timeFrameList = dictionaryPara
								.getValue("PJ_RISK_TIMEFRAMEWORK");
						for (int w = 0; w < timeFrameList.size(); w++)
						{
							ParaInfo paraInfo = (ParaInfo) timeFrameList
									.get(w);
							if (sheet.getCell(8, i).getContents().equals(
									paraInfo.name))
							{
								timeFrameValue = paraInfo.value;
							}
						}
						riskVo.setTimeFrameWork(timeFrameValue);
						String dealValue = "-1";
						List planTypeList = dictionaryPara
								.getValue("PJ_RISK_PLAN_TYPE");
						for (int n = 0; n < planTypeList.size(); n++)
						{
							ParaInfo paraInfo = (ParaInfo) planTypeList.get(n);
							if (sheet.getCell(9, i).getContents().equals(
									paraInfo.name))
							{
								dealValue = paraInfo.value;
							}
						}
						riskVo.setDealStrategy(dealValue);
						riskVo.setDealStep(sheet.getCell(10, i).getContents());

						int stateValue = -1;
						List stateList = dictionaryPara
								.getValue("PJ_RISK_STATUS");
						for (int r = 0; r < stateList.size(); r++)
						{
							ParaInfo paraInfo = (ParaInfo) stateList.get(r);
							if (sheet.getCell(11, i).getContents()
									.equals(paraInfo.name))
							{
								stateValue = Integer.parseInt(paraInfo.value);
							}
						}
						riskVo.setRiskstateId(stateValue);
						riskVo.setPrincipalidName(sheet.getCell(12, i).getContents());
						// Subscription defaults to 0 rather than -1 when no dictionary name
						// matches.
						int isSubscribe = 0;
						List isSubscribeList = dictionaryPara
								.getValue("PJ_RISK_SUBSCRIBEFLAG");
						for (int t = 0; t < isSubscribeList.size(); t++)
						{
							ParaInfo paraInfo = (ParaInfo) isSubscribeList.get(t);
							if (sheet.getCell(13, i).getContents().equals(
									paraInfo.name))
							{
								isSubscribe = Integer.parseInt(paraInfo.value);
							}
						}
						riskVo.setSubscribeFlag(isSubscribe);
						// The modify date is copied as raw cell text, while the identify and close
						// dates go through ExcelUtil.getDateText with the yyyy-MM-dd pattern.
						riskVo.setModifydate(sheet.getCell(14, i).getContents());
						riskVo.setModifyPersonName(sheet.getCell(15, i).getContents());
						riskVo.setCloseDate(ExcelUtil.getDateText(sheet.getCell(16, i), "yyyy-MM-dd"));
						riskVo.setClosepersonidName(sheet.getCell(17, i).getContents());
                        List traitList=new ArrayList();
						// Trait columns sit between the 18 fixed columns and the 4 assessment
						// columns, so there are columns - 22 of them; with 22 columns or fewer the
						// list stays empty.
						if (columns > 22)
						{
							for (int u = 0; u < columns - 22; u++)
							{
                                 TraitVO traitVo=new TraitVO();
                                 // The trait name comes from header row 0 and its value from the
                                 // same column in this row, formatted by getDateText. Example:
                                 // with 24 columns, traits are read from columns 18 and 19.
                                 traitVo.setName(sheet.getCell(18+u, 0).getContents());
                                 traitVo.setCharacgroupName(ExcelUtil.getDateText(sheet.getCell(18+u, i), "yyyy-MM-dd"));
                                 traitList.add(traitVo);
							}
						}
						riskVo.setRiskcharacList(traitList);
						// The risk row itself can also carry the first assessment entry, under the
						// same filled-cells rule as continuation rows.
						RiskVO processVo = new RiskVO();
                        if (sheet.getCell(columns-1,i).getContents().equals("")
								||sheet.getCell(columns-2, i).getContents().equals("")
								||sheet.getCell(columns-3,i).getContents().equals(""))
						{

						}else
						{
							 processVo.setTitleOFRiskassess(sheet.getCell(columns-4,i).getContents());
	                         processVo.setRemark(sheet.getCell(columns-3,i).getContents());
	                         processVo.setPersonName(sheet.getCell(columns-2,i).getContents());
	                         processVo.setModifydate(ExcelUtil.getDateText(sheet.getCell(columns-1,i), "yyyy-MM-dd"));
	                         processList.add(processVo);
						}

						// A risk that starts on the last row is added right away, since no later
						// row would add it.
						if (i==rows-1)
						{
							riskVo.setRiskProcess(processList);
                            riskInfoList.add(riskVo);
						}

					}

				} else
				{
					// Row 1 fills the same fields from the same columns as a new risk row above,
					// but has no previous risk to add first; a change to the column layout has to
					// be made in both places.
					riskVo.setTitle(sheet.getCell(0, i).getContents());
					riskVo.setDescription(sheet.getCell(1, i).getContents());
					int value5 = -1;
					// The dictionary is fetched from the ParameterManager singleton once per risk
					// row, and all seven lookups for the row use it.
					DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
							.getInstance().getPara("DictionaryPara");
					List typeList = dictionaryPara
							.getValue("PJ_RISK_RISKTYPE");
					for (int k = 0; k < typeList.size(); k++)
					{
						ParaInfo paraInfo = (ParaInfo) typeList.get(k);
						if (sheet.getCell(2, i).getContents().equals(
								paraInfo.name))
						{
							value5 = Integer.parseInt(paraInfo.value);
						}
					}
					riskVo.setRiskType(value5);
					riskVo.setIdentifyDate(ExcelUtil.getDateText(sheet.getCell(3, i), "yyyy-MM-dd"));
					riskVo.setIdentifypersonName(sheet.getCell(4, i).getContents());
					int probabilityValue = -1;
					List eventList = dictionaryPara
							.getValue("PJ_RISK_PROBILITY");
					for (int m = 0; m < eventList.size(); m++)
					{
						ParaInfo paraInfo = (ParaInfo) eventList.get(m);
						if (sheet.getCell(5, i).getContents().equals(
								paraInfo.name))
						{
							probabilityValue = Integer
									.parseInt(paraInfo.value);
						}
					}
					riskVo.setRiskprobabilityId(probabilityValue);
					int affectValue = -1;
					List affectList = dictionaryPara
							.getValue("PJ_RISK_AFTEREFFECT");
					for (int q = 0; q < affectList.size(); q++)
					{
						ParaInfo paraInfo = (ParaInfo) affectList.get(q);
						if (sheet.getCell(6, i).getContents().equals(
								paraInfo.name))
						{
							affectValue = Integer
									.parseInt(paraInfo.value);
						}
					}
					riskVo.setAfterEffectID(affectValue);
					int s = 0;
					int gradeValue = 0;
					if (sheet.getCell(7, i).getContents().equals(""))
					{
						gradeValue = 0;
					} else
					{
						gradeValue = Integer.parseInt(sheet
								.getCell(7, i).getContents());
					}
					riskVo.setEffect(gradeValue);
					String timeFrameValue = "-1";
					List timeFrameList = dictionaryPara
							.getValue("PJ_RISK_TIMEFRAMEWORK");
					for (int w = 0; w < timeFrameList.size(); w++)
					{
						ParaInfo paraInfo = (ParaInfo) timeFrameList
								.get(w);
						if (sheet.getCell(8, i).getContents().equals(
								paraInfo.name))
						{
							timeFrameValue = paraInfo.value;
						}
					}
					riskVo.setTimeFrameWork(timeFrameValue);
					String dealValue = "-1";
					List planTypeList = dictionaryPara
							.getValue("PJ_RISK_PLAN_TYPE");
					for (int n = 0; n < planTypeList.size(); n++)
					{
						ParaInfo paraInfo = (ParaInfo) planTypeList.get(n);
						if (sheet.getCell(9, i).getContents().equals(
								paraInfo.name))
						{
							dealValue = paraInfo.value;
						}
					}
					riskVo.setDealStrategy(dealValue);
					riskVo.setDealStep(sheet.getCell(10, i).getContents());

					int stateValue = -1;
					List stateList = dictionaryPara
							.getValue("PJ_RISK_STATUS");
					for (int r = 0; r < stateList.size(); r++)
					{
						ParaInfo paraInfo = (ParaInfo) stateList.get(r);
						if (sheet.getCell(11, i).getContents().equals(
								paraInfo.name))
						{
							stateValue = Integer.parseInt(paraInfo.value);
						}
					}
					riskVo.setRiskstateId(stateValue);
					riskVo.setPrincipalidName(sheet.getCell(12, i).getContents());
					int isSubscribe = 0;
					List isSubscribeList = dictionaryPara
							.getValue("PJ_RISK_SUBSCRIBEFLAG");
					for (int t = 0; t < isSubscribeList.size(); t++)
					{
						ParaInfo paraInfo = (ParaInfo) isSubscribeList.get(t);
						if (sheet.getCell(13, i).getContents().equals(
								paraInfo.name))
						{
							isSubscribe = Integer.parseInt(paraInfo.value);
						}
					}
					riskVo.setSubscribeFlag(isSubscribe);
					riskVo.setModifydate(sheet.getCell(14, i).getContents());
					riskVo.setModifyPersonName(sheet.getCell(15, i).getContents());
					riskVo.setCloseDate(ExcelUtil.getDateText(sheet.getCell(16, i), "yyyy-MM-dd"));
					riskVo.setClosepersonidName(sheet.getCell(17, i).getContents());
                    List traitList=new ArrayList();
					// Same trait rule as for later risk rows: columns - 22 traits, starting at
					// column 18.
					if (columns > 22)
					{
						for (int u = 0; u < columns - 22; u++)
						{
                             TraitVO traitVo=new TraitVO();
                             traitVo.setName(sheet.getCell(18+u, 0).getContents());
                             traitVo.setCharacgroupName(ExcelUtil.getDateText(sheet.getCell(18+u, i), "yyyy-MM-dd"));
                             traitList.add(traitVo);
						}
					}
					riskVo.setRiskcharacList(traitList);
					RiskVO processVo = new RiskVO();
					// Row 1 may also carry the first assessment, kept only when remark, person and
					// date are filled.
					if (sheet.getCell(columns-1,i).getContents().equals("")
							||sheet.getCell(columns-2, i).getContents().equals("")
							||sheet.getCell(columns-3,i).getContents().equals(""))
					{

					}else
					{
						processVo.setTitleOFRiskassess(sheet.getCell(columns - 4, i).getContents());
                        processVo.setRemark(sheet.getCell(columns-3,i).getContents());
                        processVo.setPersonName(sheet.getCell(columns-2,i).getContents());
                        processVo.setModifydate(ExcelUtil.getDateText(sheet.getCell(columns-1,i), "yyyy-MM-dd"));
                        processList.add(processVo);
					}

					// When the sheet has exactly two rows, row 1 is the last and the single risk
					// is added here.
					if (i==rows-1)
					{
                        riskVo.setRiskProcess(processList);
                        riskInfoList.add(riskVo);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including bad effect text or a non-numeric dictionary value, is logged
			// and rethrown as a plain Exception with only its message, so no partial list is
			// returned.
			log.error("getUserInfoList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally
		{
			// Runs on success and failure alike, so the workbook is closed after the first call
			// and each instance supports one read.
			book.close();
		}
		// Risks come back in sheet order, each with the assessment list gathered while it was
		// current.
		return riskInfoList;
	}


}
