package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;

import com.telbevex.newsmarthome.AppTest;

import org.junit.Test;

public class GatewayConnectionTest extends AppTest {
	@Test
	public void connectsToSavedInnerAddress() throws Exception {
		HomeActivityGroup group = startConnected();
		assertEquals(HomeActivity.class, page(group).getClass());
	}
}
