/*
 * Declares investment operations, almost all taking a JSON string and returning a string. The
 * paper entry create and recalculate calls take and return maps instead. Several calls come in
 * pairs whose second form ends in ByNum.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface InvestMsService {

    String invokeQueryMinCommonParentEntity(String paramJson);

    String addInvShareRela(String paramJson);

    Map<String, Object> createInvestPaperEntry(Map<String, Object> properTies);

    Map<String, Object> reCalculatePaperInvestPaperEntry(Map<String, Object> properTies);

    String copyFromAnotherPeriod(String paramJson);

    String copyFromAnotherPeriodByNum(String paramJson);

    String doHandleLoadOrg(String paramJson);

    String recalculateRatioRelation(String paramJson);

    String recalculateRatioRelationByNum(String paramJson);

    String generateInvestPaper(String paramJson);

    String addInvRelation(String paramJson);
}
