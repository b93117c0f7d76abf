/*
 * Checks the statistics reports the SDK sends to the platform server for a login, an enterGame and
 * a createRole. Each report is matched by its op and user name. The server is shared across tests,
 * so matching by a fresh user name keeps this test apart from reports made by other tests.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class StatsTest extends SdkTestCase {

	/**
	 * Waits until a report with this op and user name exists, then returns the first such report.
	 */
	private Map<String, String> report(String op, String name) throws Exception {
		await(op + " report", () -> platform.reports().stream()
				.anyMatch(r -> op.equals(r.get("op")) && name.equals(r.get("xl_user_name"))));
		return platform.reports().stream().filter(r -> op.equals(r.get("op")) && name.equals(r.get("xl_user_name")))
				.findFirst().get();
	}

	@Test
	public void enterGameAndCreateRoleReportServerAndRole() throws Exception {
		String name = loginNewUser();
		assertEquals("ok", report("login", name).get("ret_code"));
		// The report's xl_user_id must equal the uid of the user the SDK logged in.
		String uid = String.valueOf(sdk.getLoginUser().getUid());

		sdk.enterGame(game, "role1", "server1", "英雄");
		Map<String, String> enter = report("enter_game", name);
		assertEquals(uid, enter.get("xl_user_id"));
		assertEquals("server1", enter.get("game_svr_id"));
		assertEquals("role1", enter.get("role"));
		assertEquals(GAME_ID, enter.get("game_id"));

		sdk.createRole(game, "role2", "server2", "法师");
		Map<String, String> create = report("create_role", name);
		assertEquals("server2", create.get("game_svr_id"));
		assertEquals("role2", create.get("role"));
	}
}
