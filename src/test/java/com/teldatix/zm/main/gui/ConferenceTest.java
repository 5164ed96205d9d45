package com.teldatix.zm.main.gui;

import static com.teldatix.zm.TestUtil.newFrames;
import static com.teldatix.zm.TestUtil.onEdt;
import static com.teldatix.zm.TestUtil.pressEnter;
import static com.teldatix.zm.TestUtil.listening;
import static com.teldatix.zm.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatix.zm.chat.ChatConfServer;
import com.teldatix.zm.gui.util.User;
import com.teldatix.zm.gui.util.ZionMessenger;
import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A conference from this process (127.0.0.1, "host") to a guest at 127.0.0.2, through
 * ChatConfClient, ChatConfServer and CSConfSocketHandler.
 */
public class ConferenceTest {

    private static User user(String nickName, String ip) {
        User user = new User();
        user.setNickName(nickName);
        user.setUserName(nickName);
        user.setIp(ip);
        ZionMessenger.userMap.put(ip, user);
        return user;
    }

    @Test
    public void addTalkAndRemove() throws Exception {
        NetUtil.allowChatCipherSuite();
        Constants.CHAT_CONF_SERVER_PORT = 26701;
        Constants.CHAT_CONF_CLIENT_PORT = 26701;
        new Thread(new ChatConfServer()).start();
        waitFor("the conference server", () -> listening(26701));
        user("host", "127.0.0.1");
        user("guest", "127.0.0.2");
        List<Frame> before = Arrays.asList(Frame.getFrames());
        ConferenceGUI[] host = new ConferenceGUI[1];
        onEdt(() -> {
            host[0] = new ConferenceGUI();
            host[0].setVisible(true);
        });
        ConferenceGUI a = host[0];
        // This machine's own address is not offered.
        assertEquals(1, a.getJTable_availableUsers().getRowCount());
        assertEquals("guest", a.getJTable_availableUsers().getValueAt(0, 0));

        onEdt(() -> {
            a.getJTable_availableUsers().setRowSelectionInterval(0, 0);
            a.addUsersToChat();
        });
        assertEquals("127.0.0.2", a.getJTable_conferenceUsers().getValueAt(0, 2));
        waitFor("the guest's window", () -> newFrames(ConferenceGUI.class, before).size() == 2);
        ConferenceGUI b = newFrames(ConferenceGUI.class, before).stream().filter(gui -> gui != a).findFirst().get();
        waitFor("the guest connected", () -> ZionMessengerGUI.confSockets.get(a.getChatId()).size() == 2);

        onEdt(() -> a.getJTextArea_ua().setText("hi all"));
        pressEnter(a.getJTextArea_ua());
        waitFor("the message at the guest", () -> b.getJTextPane_ma().getText().contains("host : hi all"));

        onEdt(() -> {
            a.getJTable_conferenceUsers().setRowSelectionInterval(0, 0);
            a.removeUsersFromChat();
        });
        waitFor("the guest's window closed", () -> !b.isDisplayable());
        Thread.sleep(500);
        assertTrue("the host's window stays", a.isDisplayable());
        assertEquals(0, a.getJTable_conferenceUsers().getRowCount());
    }
}
