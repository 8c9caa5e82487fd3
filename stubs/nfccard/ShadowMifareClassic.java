package nfccard;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for a MIFARE Classic 1K card, which Robolectric has no device for: a shadow of
 * android.nfc.tech.MifareClassic with only the members the app calls. Each card keeps its memory,
 * 16 sectors of 4 blocks of 16 bytes, across taps; key A of a sector sits in bytes 0-5 of the
 * sector's last block, as on a real card. Tests use it through @Config(shadows = ...).
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassic extends ShadowBasicTagTechnology {
	private static final Map<String, Card> cards = new HashMap<String, Card>();

	/** One card's memory, found again by its UID on every tap. */
	public static class Card {
		final byte[][] blocks = new byte[64][MifareClassic.BLOCK_SIZE];
		boolean present = true;
		final byte[] uid;

		Card(byte[] uid) {
			this.uid = uid;
			for (int sector = 0; sector < 16; sector++) {
				byte[] trailer = blocks[sector * 4 + 3];
				System.arraycopy(MifareClassic.KEY_DEFAULT, 0, trailer, 0, 6);
				System.arraycopy(new byte[] { (byte) 0xFF, 0x07, (byte) 0x80, 0x69 }, 0, trailer, 6, 4);
				Arrays.fill(trailer, 10, 16, (byte) 0xFF);
			}
		}

		/** The tag the NFC service hands to an activity when this card is held to the phone. */
		public Tag tag() {
			Bundle nfcA = new Bundle();
			nfcA.putShort("sak", (short) 0x08);
			nfcA.putByteArray("atqa", new byte[] { 4, 0 });
			return Tag.createMockTag(uid, new int[] { 1 /* NfcA */, 8 /* MifareClassic */ },
					new Bundle[] { nfcA, new Bundle() }, 0L);
		}

		public void setKeyA(int sector, byte[] key) {
			System.arraycopy(key, 0, blocks[sector * 4 + 3], 0, 6);
		}

		public byte[] block(int index) {
			return blocks[index].clone();
		}

		public void setPresent(boolean present) {
			this.present = present;
		}
	}

	/** The card with this UID, new and blank with default keys the first time. */
	public static Card card(byte[] uid) {
		String key = Arrays.toString(uid);
		if (!cards.containsKey(key))
			cards.put(key, new Card(uid));
		return cards.get(key);
	}

	/** Throws every card away; the tests call it, since cards outlive one test otherwise. */
	public static void reset() {
		cards.clear();
	}

	private Card card;
	private final Set<Integer> authenticated = new HashSet<Integer>();

	@Implementation
	protected void __constructor__(Tag tag) {
		card = card(tag.getId());
	}

	@Override
	@Implementation
	protected void connect() throws IOException {
		checkPresent();
		super.connect();
		authenticated.clear();
	}

	@Override
	@Implementation
	protected void close() {
		super.close();
		authenticated.clear();
	}

	@Implementation
	protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
		checkConnected();
		boolean match = Arrays.equals(Arrays.copyOf(card.blocks[sector * 4 + 3], 6), key);
		if (match)
			authenticated.add(sector);
		return match;
	}

	@Implementation
	protected byte[] readBlock(int blockIndex) throws IOException {
		checkAuthenticated(blockIndex);
		return card.blocks[blockIndex].clone();
	}

	@Implementation
	protected void writeBlock(int blockIndex, byte[] data) throws IOException {
		if (data.length != MifareClassic.BLOCK_SIZE)
			throw new IllegalArgumentException("must write 16-bytes");
		checkAuthenticated(blockIndex);
		card.blocks[blockIndex] = data.clone();
	}

	private void checkPresent() throws IOException {
		if (!card.present)
			throw new IOException("Tag was lost.");
	}

	private void checkConnected() throws IOException {
		if (!isConnected())
			throw new IllegalStateException("Call connect() first!");
		checkPresent();
	}

	private void checkAuthenticated(int blockIndex) throws IOException {
		checkConnected();
		if (!authenticated.contains(blockIndex / 4))
			throw new IOException("Transceive failed");
	}
}
