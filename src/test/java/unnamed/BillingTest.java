/*
 * Drives the activation and recharge prompts of the shared emulated game and checks what each
 * answer does to the level, the lives and the stored keys. The first test registers no sms
 * gateway, so every prompt ends unpaid. The second registers Gateway with MicroEmulator's
 * ImplFactory, so the game's sms connections reach it, and it records each text sent. States are
 * read straight off GameCanvas: 6 is the activation prompt and 5 the recharge prompt. Their paid
 * answers are 7 and 9, and their unpaid ones 8 and 10.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

import static org.junit.Assert.*;
import static unnamed.GameJobsTest.clearLevel;
import static unnamed.GameJobsTest.loseLastLife;
import static unnamed.Phone.*;

/** The paid activation and recharge, sent as a billing SMS. */
public class BillingTest {

    @Test
    public void onlyLevelsThreeSevenTenAndThirteenAskForActivationAndNoGatewayAnswersUnpaid() throws Exception {
        GameCanvas game = newGame();
        // The list mixes the four paid levels with their neighbours, so both branches below run.
        // Each pass overwrites game.level and clears the level again.
        for (int level : new int[] {2, 3, 6, 7, 10, 12, 13}) {
            game.level = level;
            clearLevel(game);
            // The cleared-level choice may keep an earlier highlight, so UP walks it back to the
            // first item before FIRE.
            while (game.selectedIndex != 0) {
                press(Canvas.UP);
            }
            press(Canvas.FIRE);
            if (level == 3 || level == 7 || level == 10 || level == 13) {
                assertEquals(6, game.state);
                // FIRE on the prompt sends the billing SMS. With no gateway the game settles on
                // the unpaid answer, keeps the level where it was and stores no lve key for it.
                press(Canvas.FIRE);
                waitFor("the billing answer", () -> game.state == 8);
                assertEquals(level, game.level);
                assertNull(ImageCache.getSettings().getConfig("lve" + level));
                // DOWN then FIRE take the second choice on the unpaid answer, which brings play
                // back to state 1.
                press(Canvas.DOWN);
                press(Canvas.FIRE);
            } else {
                assertEquals(level + 1, game.level);
            }
            assertEquals(1, game.state);
        }
    }

    @Test
    public void aPaidSmsActivatesTheNextLevelAndRefillsTheLives() throws Exception {
        // Registered before newGame so that the game's own sms connection opens on it, and
        // unregistered in finally so that other tests run without a gateway.
        Gateway gateway = new Gateway();
        ImplFactory.registerGCF("sms", gateway);
        try {
            GameCanvas game = newGame();
            game.level = 3;
            clearLevel(game);
            // The first FIRE leaves the cleared level into the activation prompt, and the second
            // sends.
            press(Canvas.FIRE);
            press(Canvas.FIRE);
            waitFor("the billing answer", () -> game.state == 7);
            assertEquals(4, game.level);
            // Reading through a fresh ScoreStore shows that lve3 reached the record store, not
            // only the in-memory settings.
            assertEquals("1", new ScoreStore().getConfig("lve3"));
            press(Canvas.FIRE);
            assertEquals(1, game.state);

            // The second purchase: game over, then DOWN and FIRE open the recharge prompt, and the
            // next FIRE sends.
            loseLastLife(game);
            press(Canvas.DOWN);
            press(Canvas.FIRE);
            press(Canvas.FIRE);
            waitFor("the billing answer", () -> game.state == 9);
            press(Canvas.FIRE);
            assertEquals(1, game.state);
            assertEquals(5, game.board.lives);
            // One text per purchase; entry 0 is the activation's.
            assertEquals(2, gateway.sent.size());
            assertEquals("BILLING_CODE", gateway.sent.get(0));
        } finally {
            ImplFactory.unregistedGCF("sms", gateway);
            // lve3 is cleared in the shared settings so that the first test's check, that paid
            // level 3 has no key, holds in whatever order the tests run.
            ImageCache.getSettings().setConfig("lve3", null);
        }
    }

    /** The test's own SMS gateway: it takes every message. */
    static class Gateway implements ConnectorDelegate, MessageConnection, TextMessage {
        final List<String> sent = new ArrayList<String>();
        String text;

        public Connection open(String name) {
            return this;
        }

        public Connection open(String name, int mode) {
            return this;
        }

        public Connection open(String name, int mode, boolean timeouts) {
            return this;
        }

        /**
         * Only message connections are served; every stream open fails with IOException.
         */
        public DataInputStream openDataInputStream(String name) throws IOException {
            throw new IOException();
        }

        public DataOutputStream openDataOutputStream(String name) throws IOException {
            throw new IOException();
        }

        public InputStream openInputStream(String name) throws IOException {
            throw new IOException();
        }

        public OutputStream openOutputStream(String name) throws IOException {
            throw new IOException();
        }

        public Message newMessage(String type) {
            return this;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public void send(Message message) {
            sent.add(text);
        }

        /**
         * Holds nothing to release, so the same gateway can be opened again for the recharge.
         */
        public void close() {
        }
    }
}
