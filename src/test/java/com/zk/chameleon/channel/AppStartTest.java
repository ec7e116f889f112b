/*
 * Checks that Robolectric builds the manifest's application as ChannelProxyApplication, and that
 * creating it has already filled SdkInfo and DeviceInfo with the configured ids, channel values,
 * server secret and version code. It also checks that the static channel API is set, all before
 * any activity starts.
 */
package com.zk.chameleon.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theManifestsApplicationStartsTheChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChannelProxyApplication);
        assertEquals("10001", SdkInfo.getInstance().getAppId());
        assertEquals("20002", SdkInfo.getInstance().getUnionChannel());
        assertEquals("3", SdkInfo.getInstance().getChannelId());
        assertEquals("gp_app_1", SdkInfo.getInstance().getChannelAppId());
        assertEquals("zk_server_secret", SdkInfo.getInstance().getUnionServerSecret());
        assertEquals(1, DeviceInfo.getInstance().getVersionCode());
        assertNotNull(ZKChannelInterface._channelAPI);
    }
}
