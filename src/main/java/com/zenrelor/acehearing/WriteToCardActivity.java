/*
 * Writes a card name, a 16-byte number block and the profile identifier onto a MIFARE Classic tag
 * held to the device while this activity is in front. onCreate takes the name and numbers from the
 * launching intent and prepares a foreground-dispatch request. onResume and onPause switch that
 * dispatch on and off, and each discovered tag arrives in onNewIntent, which does all the writing.
 * The activity reports success and closes only after every block is written; any failure leaves it
 * open for another tag.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.Charset;

public class WriteToCardActivity extends Activity
{
	private IntentFilter[] intentFilters = null;
	private PendingIntent pendingIntent = null;
	private NfcAdapter mNfcAdapter = null;
	private String cardName = "";
	private byte[] numbers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cardName = getIntent().getStringExtra("cardName");
		numbers = getIntent().getByteArrayExtra("numbers");
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		setContentView(R.layout.writer);

		intentFilters = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };
		// FLAG_ACTIVITY_SINGLE_TOP makes the tag intent come back to this running instance through
		// onNewIntent instead of starting a new copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mNfcAdapter.enableForegroundDispatch(this, pendingIntent,
				intentFilters, Constants.techListsArray);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Foreground dispatch may only stay enabled while the activity is resumed, so it is
		// dropped here and turned on again in onResume.
		mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		System.out.println("Attempt to Write");
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
		{
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			MifareClassic tagMC = MifareClassic.get(tag);
			if (tagMC != null)
			{
				try
				{
					tagMC.connect();

					// authenticate sector 1 with the default key
					boolean auth = tagMC.authenticateSectorWithKeyA(1,
							MifareClassic.KEY_DEFAULT);
					if (!auth)
					{
						System.out.println("No right to write cardName");
						throw new IOException();
					}

					// The name fills blocks 4 to 6 of sector 1 as 48 bytes: a 3-byte name such as
					// "Ann" is followed by 45 zeros, and bytes past 48 are cut off.
					byte[] cardNameByte = cardName.getBytes(Charset
							.forName("UTF-8"));
					byte[] writeBlock1 = new byte[16];
					byte[] writeBlock2 = new byte[16];
					byte[] writeBlock3 = new byte[16];

					for (int i = 0; i < 48; i++)
					{
						byte value = 0;
						if (i < cardNameByte.length)
							value = cardNameByte[i];
						if (i < 16)
							writeBlock1[i] = value;
						else if (i >= 16 && i < 32)
							writeBlock2[i - 16] = value;
						else
							writeBlock3[i - 32] = value;
					}

					tagMC.writeBlock(4, writeBlock1);
					tagMC.writeBlock(5, writeBlock2);
					tagMC.writeBlock(6, writeBlock3);

					auth = tagMC.authenticateSectorWithKeyA(0,
							MifareClassic.KEY_DEFAULT);
					if (!auth)
					{
						System.out.println("No right to write numbers");
						throw new IOException();
					}

					// writeBlock takes exactly 16 bytes, so the numbers extra must be that long.
					tagMC.writeBlock(1, numbers);

					// The identifier goes into block 2, zero-padded or cut to 16 bytes.
					byte[] identifierByte = Profile.identifier.getBytes(Charset
							.forName("UTF-8"));
					writeBlock1 = new byte[16];
					for (int i = 0; i < 16; i++)
					{
						byte value = 0;
						if (i < identifierByte.length)
							value = identifierByte[i];
						if (i < 16)
							writeBlock1[i] = value;
					}
					tagMC.writeBlock(2, writeBlock1);
					// Success is set only after every write has succeeded.
					this.setResult(Constants.RESULT_WRITE_TO_CARD_ACTIVITY_SUCCESS);
					this.finish();

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						tagMC.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
