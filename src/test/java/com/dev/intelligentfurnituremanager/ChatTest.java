/*
 * Exercises the app's chat managers over an AllJoyn bus inside the test process. A Peer attachment
 * hosts or joins a channel named with PREFIX, and the app's AllJoynService is built by hand from
 * the Intent the Application queued. Messages are then checked in both directions. What the app
 * receives is seen through listener, which appends each list passed to onDataChange to got. Every
 * wait advances the main looper's clock with idle before testing its condition. Two further tests
 * cover file download in ShowNormalFileActivity and BingoWord's reading of times.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.huanxin.ShowNormalFileActivity;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.net.UploadUtil;
import com.dev.intelligentfurnituremanager.p2p.P2PServiceManager;
import com.dev.intelligentfurnituremanager.p2p.P2PServiceManager2;
import com.dev.intelligentfurnituremanager.p2p.P2PServiceManagerImpl;
import com.dev.intelligentfurnituremanager.p2p.interfaces.ChatInterface;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observable;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnDataChangeListener;
import com.dev.intelligentfurnituremanager.service.AllJoynService;
import com.dev.intelligentfurnituremanager.service.AllJoynService.HostChannelState;
import com.dev.intelligentfurnituremanager.util.BingoWord;
import com.easemob.chat.FileMessageBody;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Both host and join prepend this, so the same channel string on the app's side and the peer's
	 * side names the same bus name.
	 */
	private static final String PREFIX = "org.alljoyn.bus.samples.chat.";
	/**
	 * Set only by startService; stop destroys it only when a test started it.
	 */
	private ServiceController<AllJoynService> service;
	private final Peer peer = new Peer();
	/**
	 * Synchronized because onDataChange can be called off the test thread while waitFor polls the
	 * list; each entry is one list the manager delivered.
	 */
	private final List<List<String>> got = Collections.synchronizedList(new ArrayList<List<String>>());
	private final OnDataChangeListener listener = new OnDataChangeListener() {
		public void onDataChange(List<String> dataList) {
			got.add(dataList);
		}

		// Connection changes are ignored; the tests assert only on delivered data.
		public void onConnectChange(boolean isDisconnected) {
		}
	};

	/** The robot's end: the test's own attachment on the stand-in bus. */
	public static class Peer implements ChatInterface, BusObject {
		/**
		 * Receives remote messages so that the signal handler registered in the constructor can
		 * fire.
		 */
		final BusAttachment bus = new BusAttachment("robot", BusAttachment.RemoteMessage.Receive);
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Null until a session exists. join sets it right away, and host sets it in sessionJoined
		 * once the app joins. It is volatile so the test thread sees the value the bus listener
		 * thread writes.
		 */
		volatile ChatInterface chat;

		/**
		 * Registers /chatService before connecting, then registers the signal handlers, so Chat
		 * signals sent into a session reach onChat.
		 */
		Peer() {
			bus.registerBusObject(this, "/chatService");
			bus.connect();
			bus.registerSignalHandlers(this);
		}

		/**
		 * Does nothing; sending goes through the emitter proxy held in chat.
		 */
		public void Chat(String str) {
		}

		@BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
		public void onChat(String str) {
			// Records every Chat signal heard in a session, so tests look for a text with contains
			// rather than by its position.
			heard.add(str);
		}

		void join(String channel) {
			// joinSession fills this with the session id, which the emitter needs to send signals
			// into this session only.
			Mutable.IntegerValue id = new Mutable.IntegerValue();
			// Port 27 must match the port the hosting side binds (host below uses it too); the
			// test fails at once if the join is refused.
			assertEquals(Status.OK, bus.joinSession(PREFIX + channel, (short) 27, id, new SessionOpts(), new SessionListener()));
			// GlobalBroadcast.Off keeps the signals inside the session.
			chat = new SignalEmitter(this, id.value, SignalEmitter.GlobalBroadcast.Off).getInterface(ChatInterface.class);
		}

		void host(String channel) {
			// With DO_NOT_QUEUE the request fails instead of waiting if the name is already owned;
			// the returned status is not checked here.
			bus.requestName(PREFIX + channel, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
			bus.bindSessionPort(new Mutable.ShortValue((short) 27), new SessionOpts(), new SessionPortListener() {
				// Accepts every joiner on port 27.
				public boolean acceptSessionJoiner(short port, String joiner, SessionOpts opts) {
					return true;
				}

				public void sessionJoined(short port, int id, String joiner) {
					// Runs when the app joins; from then on chat can send into that session, which
					// joinedChannelCarriesMessagesBothWays waits for.
					chat = new SignalEmitter(Peer.this, id, SignalEmitter.GlobalBroadcast.Off).getInterface(ChatInterface.class);
				}
			});
			bus.advertiseName(PREFIX + channel, SessionOpts.TRANSPORT_ANY);
		}
	}

	/** Starts the service the Application asked for in checkin(), as the system would. */
	private LoveLinkUApplication startService(Activity a) {
		LoveLinkUApplication app = (LoveLinkUApplication) a.getApplication();
		// getNextStartedService removes the queued Intent, so the service can be built from it
		// only once per test.
		service = Robolectric.buildService(AllJoynService.class, shadowOf(app).getNextStartedService()).create();
		return app;
	}

	/** Lets the main looper's clock run on (the managers post with delays). */
	private static boolean idle(long ms) {
		// Runs every task that falls due within ms of virtual time; returning true lets the call
		// lead a && chain inside waitFor conditions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return true;
	}

	@After
	public void stop() {
		// JUnit makes a new Peer for each test, so each test's attachment is disconnected here.
		peer.bus.disconnect();
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void hostedChannelCarriesMessagesBothWays() throws Exception {
		Activity a = AppHost.launch();
		P2PServiceManager2 m = new P2PServiceManager2(a);
		LoveLinkUApplication app = startService(a);
		m.setOnDataChangeListener(listener);
		// The service must already exist, or the host state cannot advance past its start.
		m.creatChannel("hall2");
		// Idles in small steps until the posted host work has advertised the channel; only then
		// can the peer's join succeed.
		AppHost.waitFor(() -> idle(10) && app.hostGetChannelState() == HostChannelState.ADVERTISED);
		peer.join("hall2");
		// The peer's join alone moves the host state to CONNECTED, checked as soon as join
		// returns.
		assertEquals(HostChannelState.CONNECTED, app.hostGetChannelState());

		m.putNewLocalUserMessage("turn left");
		// Each poll idles 1000 ms, so the manager's delayed send gets to run.
		AppHost.waitFor(() -> idle(1000) && peer.heard.contains("turn left"));
		peer.chat.Chat("$finish$ok$finish$");
		AppHost.waitFor(() -> !got.isEmpty());
		// Incoming text reaches the listener unchanged, markers included: the first entry in got
		// is a one-element list.
		assertEquals(Arrays.asList("$finish$ok$finish$"), got.get(0));
	}

	@Test
	public void joinedChannelCarriesMessagesBothWays() throws Exception {
		Activity a = AppHost.launch();
		P2PServiceManagerImpl m = new P2PServiceManagerImpl(a);
		startService(a);
		m.setOnDataChangeListener(listener);
		// Here the roles swap: the peer hosts and the app joins.
		peer.host("robot7");
		m.joinChannel("robot7");
		// peer.chat becomes non-null only in sessionJoined, so this waits for the app's join to
		// arrive.
		AppHost.waitFor(() -> idle(10) && peer.chat != null);

		m.putNewLocalUserMessage("hello");
		AppHost.waitFor(() -> idle(1000) && peer.heard.contains("hello"));
		peer.chat.Chat("end");
		AppHost.waitFor(() -> !got.isEmpty());
		assertEquals(Arrays.asList("end"), got.get(0));
	}

	/** A join for a channel nobody hosts looks no more once its manager is destroyed. */
	@Test
	public void destroyEndsAJoinThatFindsNothing() throws Exception {
		Activity a = AppHost.launch();
		P2PServiceManagerImpl m = new P2PServiceManagerImpl(a);
		P2PServiceManager2 m2 = new P2PServiceManager2(a);
		startService(a);
		// The peer hosts a different name, so something is advertised on the bus but "nobody"
		// never is.
		peer.host("robot8");
		m.joinChannel("nobody");
		m2.joinChannel("nobody");
		// Waits until the two managers together have logged at least two lookups for "nobody", so
		// both joins are under way before destroy.
		AppHost.waitFor(() -> idle(10) && lookups() >= 2);
		m.destroy();
		m2.destroy();
		// Real sleep plus looper time let any attempt already in flight finish before the baseline
		// count is taken.
		Thread.sleep(1200);
		idle(1000);
		long lookups = lookups();
		// A longer gap, again in both real and looper time, must add no lookups after the
		// baseline.
		Thread.sleep(2500);
		idle(1000);
		assertEquals(lookups, lookups());
	}

	private static long lookups() {
		// Counts log lines under tag LoveLinkU with exactly this text; ShadowLog keeps every log
		// line of the test, so the count can only grow.
		return ShadowLog.getLogsForTag("LoveLinkU").stream().filter(l -> "请求 -->nobody".equals(l.msg)).count();
	}

	/** The first manager registers itself in its constructor, so it hears the Application's events. */
	@Test
	public void firstManagerHearsTheChannel() throws Exception {
		Activity a = AppHost.launch();
		final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
		// Records each event passed to update before delegating to it, so the test sees what the
		// Application sent to the manager.
		P2PServiceManager m = new P2PServiceManager(a, null) {
			@Override
			public synchronized void update(Observable o, Object data) {
				events.add(data);
				super.update(o, data);
			}
		};
		LoveLinkUApplication app = startService(a);
		m.creatChannel("hall1");
		AppHost.waitFor(() -> idle(10) && app.hostGetChannelState() == HostChannelState.ADVERTISED);
		peer.join("hall1");
		m.putNewLocalUserMessage("hi");
		AppHost.waitFor(() -> peer.heard.contains("hi"));
		peer.chat.Chat("hi back");
		AppHost.waitFor(() -> events.contains("HISTORY_CHANGED_EVENT"));
		// The history holds only the peer's "hi back", not the local "hi".
		assertEquals(Arrays.asList("hi back"), app.getHistory());
	}

	@Test
	public void chatFileIsDownloadedAndOpened() throws Exception {
		Activity a = AppHost.launch();
		File dir = a.getCacheDir();
		// A file already sits at the local path before the download; the failed download must
		// delete it.
		File part = new File(dir, "gone.txt");
		Files.write(part.toPath(), "part".getBytes());
		Intent i = new Intent(a, ShowNormalFileActivity.class).putExtra("msgbody",
				new FileMessageBody(part.getPath(), URLCreater.getUrl(2) + "/temp/nothing.txt", ""));
		Activity failed = Robolectric.buildActivity(ShowNormalFileActivity.class, i).setup().get();
		// After the failed download the activity finishes itself and shows a toast carrying the
		// server's reason.
		AppHost.waitFor(failed::isFinishing);
		assertFalse(part.exists());
		assertEquals("下载文件失败：Not Found", ShadowToast.getTextOfLatestToast());

		File src = new File(dir, "manual.txt");
		Files.write(src.toPath(), "robot manual".getBytes());
		// Uploads through getUrl(3). The returned name is where the file is stored under /temp,
		// and it is fetched back through getUrl(2).
		String name = UploadUtil.uploadFile(src, URLCreater.getUrl(3));
		// The target under chat/ does not exist yet, so the activity has to download the file and
		// write it there.
		File local = new File(dir, "chat/" + name);
		i.putExtra("msgbody", new FileMessageBody(local.getPath(), URLCreater.getUrl(2) + "/temp/" + name, "s"));
		Activity shown = Robolectric.buildActivity(ShowNormalFileActivity.class, i).setup().get();
		AppHost.waitFor(shown::isFinishing);
		assertEquals("robot manual", new String(Files.readAllBytes(local.toPath())));
		// After writing the file the activity starts ACTION_VIEW on the local file's Uri.
		Intent view = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
	}

	@Test
	public void bingoWordReadsHoursAndMinutes() {
		// 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
		assertEquals(5400, new BingoWord().getTime("1小时30分钟后提醒我"));
		// A numeral written in Chinese characters before the hours unit is read too: 2 × 3600 =
		// 7200.
		assertEquals(7200, new BingoWord().getTime("两小时后关灯"));
		assertEquals(0, new BingoWord().getTime("分钟后提醒我")); // a unit with no number before it
	}
}
