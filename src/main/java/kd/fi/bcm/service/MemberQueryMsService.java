/*
 * Declares member tree and id-set queries from JSON, plus one query per model id.
 */
package kd.fi.bcm.service;

import java.util.Set;

public interface MemberQueryMsService {

    String queryMemberTree(String paramJson);

    Set<Long> queryMembers(String paramJson);

    String queryUserMemory(long modelId);
}
