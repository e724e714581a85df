/*
 * Connects over a raw socket and logs in with a handshake and the player's name. After that a
 * daemon reader thread handles every packet: it answers keep-alives and position packets, and
 * stores what the tests check in volatile fields and concurrent collections. Test code sends
 * actions on its own thread through the same socket and polls those fields with TestServer.await.
 * The constructor returns only once the first position packet has arrived.
 */
package club.prinolin.pl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A minimal Minecraft 1.8 client (protocol 47, offline mode, no compression) that plays a player in the
 * tests. It answers keep-alives and teleports, and records what the tests look at.
 */
class Client implements AutoCloseable {

	/**
	 * Captures each "text" value from a JSON chat message, with its escape sequences left as they
	 * are.
	 */
	private static final Pattern TEXT = Pattern.compile("\"text\":\"((?:[^\"\\\\]|\\\\.)*)\"");

	final String name;
	/**
	 * These fields are written by the reader thread and read by the test thread, so they are
	 * volatile.
	 */
	volatile int entityId;
	volatile double x, y, z;
	/** How many position packets (0x08) came, each a teleport or a move turned back. */
	volatile int positions;
	/** The last abilities flags: 2 flying, 4 may fly. */
	volatile int abilities;
	volatile boolean windowOpened, pushed;
	/** Item ids in the hotbar, -1 for an empty slot. */
	final int[] hotbar = new int[9];
	/** Entity ids of the players this client has been shown. */
	final Set<Integer> seen = ConcurrentHashMap.newKeySet();
	/** Names added to this client's player list. */
	final Set<String> listed = ConcurrentHashMap.newKeySet();
	/** Team name to its suffix. */
	final ConcurrentHashMap<String, String> suffixes = new ConcurrentHashMap<String, String>();
	private final List<String> chat = new CopyOnWriteArrayList<String>();
	private final Socket socket;
	private final DataInputStream in;

	Client(int port, String name) throws IOException {
		this.name = name;
		// The server is set up without compression, so each frame is just a length followed by a
		// body.
		socket = new Socket("127.0.0.1", port);
		in = new DataInputStream(socket.getInputStream());
		Packet handshake = new Packet(0x00).varInt(47).string("127.0.0.1");
		handshake.writeShort(port);
		send(handshake.varInt(2));
		send(new Packet(0x00).string(name));
		int id;
		// Packets are skipped until the login-success id, and a 0x00 during login is taken as a
		// disconnect. The reader thread starts only after this loop, so the two never read the
		// stream at the same time.
		while ((id = readVarInt(read())) != 0x02) {
			if (id == 0x00) {
				throw new IOException("disconnected at login");
			}
		}
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					handle(read());
				}
			} catch (IOException closed) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Joining is taken as done at the first position packet; by then the player has a position
		// that moveBy can use.
		TestServer.await(name + " joined", () -> positions > 0);
	}

	private DataInputStream read() throws IOException {
		// The whole frame is read before parsing, so handle can stop partway through a packet and
		// the next read still starts on a frame boundary.
		byte[] packet = new byte[readVarInt(in)];
		in.readFully(packet);
		return new DataInputStream(new ByteArrayInputStream(packet));
	}

	private void handle(DataInputStream p) throws IOException {
		switch (readVarInt(p)) {
		case 0x00:
			// The keep-alive VarInt is echoed straight back.
			send(new Packet(0x00).varInt(readVarInt(p)));
			break;
		case 0x01:
			entityId = p.readInt();
			break;
		case 0x02:
			StringBuilder text = new StringBuilder();
			Matcher m = TEXT.matcher(readString(p));
			while (m.find()) {
				text.append(m.group(1));
			}
			chat.add(text.toString());
			break;
		case 0x08:
			x = p.readDouble();
			y = p.readDouble();
			z = p.readDouble();
			// The confirmation is sent before positions is counted, so a test that sees the count
			// rise knows the answer has already gone out.
			send(new Packet(0x04).position(x, y, z));
			positions++;
			break;
		case 0x0C:
			seen.add(readVarInt(p));
			break;
		case 0x12:
			// The bitwise | reads all three shorts; if any is nonzero, the client's own entity was
			// given a velocity.
			if (readVarInt(p) == entityId && (p.readShort() | p.readShort() | p.readShort()) != 0) {
				pushed = true;
			}
			break;
		case 0x13:
			// Reads a count and then that many entity ids, and removes each from seen.
			for (int i = readVarInt(p); i > 0; i--) {
				seen.remove(readVarInt(p));
			}
			break;
		case 0x2D:
			windowOpened = true;
			break;
		case 0x2F:
			// Only changes whose first byte is 0 are recorded.
			if (p.readByte() == 0) {
				setHotbar(p.readShort(), p.readShort());
			}
			break;
		case 0x30:
			if (p.readByte() == 0) {
				// Stops at the first item with NBT data, which this client does not read.
				for (int slot = 0, count = p.readShort(); slot < count; slot++) {
					int item = p.readShort();
					// Any slot after the stopping point keeps its old value.
					setHotbar(slot, item);
					if (item != -1) {
						p.readByte();
						p.readShort();
						if (p.readByte() != 0) {
							break;
						}
					}
				}
			}
			break;
		case 0x38:
			// Only the name of the first entry is read; the two longs skipped in front of it are
			// 16 bytes.
			if (readVarInt(p) == 0 && readVarInt(p) > 0) {
				p.readLong();
				p.readLong();
				listed.add(readString(p));
			}
			break;
		case 0x39:
			abilities = p.readByte();
			break;
		case 0x3E:
			String team = readString(p);
			int mode = p.readByte();
			// Modes 0 and 2 carry two strings before the suffix; other modes leave the map
			// unchanged.
			if (mode == 0 || mode == 2) {
				readString(p);
				readString(p);
				suffixes.put(team, readString(p));
			}
			break;
		default:
		}
	}

	private void setHotbar(int slot, int item) {
		// Slots 36 to 44 map to hotbar entries 0 to 8, and other slots are ignored. For example,
		// slot 43 becomes entry 7.
		if (slot >= 36 && slot < 45) {
			hotbar[slot - 36] = item;
		}
	}

	void chat(String message) throws IOException {
		send(new Packet(0x01).string(message));
	}

	/** Waits for a chat message holding the text, and takes it off the list. */
	void awaitChat(String text) {
		TestServer.await(name + " gets \"" + text + "\"", () -> {
			for (String message : chat) {
				if (message.contains(text)) {
					// The matched message is taken off the list, so waiting for the same text
					// again needs a new message. The copy-on-write list lets the reader thread add
					// messages while this loop iterates.
					return chat.remove(message);
				}
			}
			return false;
		});
	}

	void hold(int slot) throws IOException {
		Packet held = new Packet(0x09);
		held.writeShort(slot);
		send(held);
	}

	/** Right-click in the air with the held item. */
	void useItem() throws IOException {
		Packet use = new Packet(0x08);
		use.writeLong(-1);
		use.write(new byte[] {-1, -1, -1, 0, 0, 0});
		send(use);
	}

	/** Right-click on an entity. */
	void useOn(int target) throws IOException {
		send(new Packet(0x02).varInt(target).varInt(0));
	}

	void look(float yaw, float pitch) throws IOException {
		Packet look = new Packet(0x05);
		look.writeFloat(yaw);
		look.writeFloat(pitch);
		look.writeBoolean(true);
		send(look);
	}

	void moveBy(double dx, double dz) throws IOException {
		// The move is relative to the last position the server sent, not to any earlier move.
		send(new Packet(0x04).position(x + dx, y, z + dz));
	}

	/**
	 * Synchronized because the reader thread's replies and the test thread's actions share one
	 * socket; frames written at the same time would mix their bytes.
	 */
	private synchronized void send(Packet packet) throws IOException {
		byte[] body = packet.bytes();
		// The frame puts the body length in front as a VarInt, through the id slot of Packet.
		Packet frame = new Packet(body.length);
		frame.write(body);
		socket.getOutputStream().write(frame.bytes());
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private static int readVarInt(DataInput in) throws IOException {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			byte b = in.readByte();
			// Each byte gives 7 bits, least significant first, and a byte that is not negative
			// ends the number. For example, 0xAC 0x02 gives 44 + (2 << 7) = 300.
			value |= (b & 0x7F) << shift;
			if (b >= 0) {
				return value;
			}
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[readVarInt(in)];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A packet body, started with its VarInt id. */
	private static class Packet extends DataOutputStream {

		Packet(int id) throws IOException {
			super(new ByteArrayOutputStream());
			varInt(id);
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}

		Packet varInt(int value) throws IOException {
			while ((value & ~0x7F) != 0) {
				writeByte((value & 0x7F) | 0x80);
				// The unsigned shift means a negative value ends after five bytes instead of
				// looping forever.
				value >>>= 7;
			}
			writeByte(value);
			return this;
		}

		Packet string(String s) throws IOException {
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			varInt(bytes.length);
			write(bytes);
			return this;
		}

		Packet position(double x, double y, double z) throws IOException {
			writeDouble(x);
			writeDouble(y);
			writeDouble(z);
			writeBoolean(true);
			return this;
		}
	}

}
