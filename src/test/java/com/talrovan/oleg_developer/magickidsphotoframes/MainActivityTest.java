/*
 * Robolectric tests that drive MainActivity the way a user would: clicking its views, answering
 * the activities it starts, sending it touch events and calling its billing listener, then
 * checking visibility, bitmap sizes, image matrices, intents, saved files and toasts. setUp builds
 * a fresh activity for each test, so no test depends on another's order. RealGetBitmap makes a
 * picked or captured photo actually decode, which is what lets the size checks see real pixel
 * dimensions. pickPhoto, answerPick and writeImage carry a generated image from disk into the
 * activity's result handler, and purchase reaches into the billing client's listener to report a
 * purchase.
 */
package com.talrovan.oleg_developer.magickidsphotoframes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RealGetBitmap.class)
public class MainActivityTest
{
	/**
	 * Used both to look up resources by name (prevframeN, frN) and to build the store URIs that
	 * the rate and share tests expect.
	 */
	private static final String PACKAGE = "com.talrovan.oleg_developer.magickidsphotoframes";
	/**
	 * Uris for the camera output and for shared pictures must carry this authority, so both go
	 * through the app's FileProvider.
	 */
	private static final String AUTHORITY = PACKAGE + ".provider";
	/**
	 * The 40 paid frame numbers come in four runs of ten: 31-40, 51-60, 71-80 and 91-100.
	 */
	private static final int[] PAID = paidFrames();

	/**
	 * Replaced in setUp before each test.
	 */
	private MainActivity activity;

	/** Runs the platform's own getBitmap, which opens and decodes the uri, in place of Robolectric's blank one. */
	@Implements(MediaStore.Images.Media.class)
	public static class RealGetBitmap
	{
		/**
		 * Replaces Robolectric's own shadow of getBitmap for the whole class, so photo tests see
		 * the decoded size of the file behind the uri.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException
		{
			// The reflector call runs the framework method itself, because @Direct skips the
			// shadow; without that this method would call itself.
			return reflector(MediaReflector.class).getBitmap(cr, url);
		}
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector
	{
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException;
	}

	/** A purchase of "frames" made earlier: the one way a test sets the billing stand-in to paid at start. */
	@Implements(BillingClient.class)
	public static class EarlierPurchase
	{
		/**
		 * Returning the purchase here, rather than through the listener, is what the activity
		 * finds when it asks for past purchases while starting up.
		 */
		@Implementation
		protected Purchase.PurchasesResult queryPurchases(String skuType)
		{
			// Only the "frames" sku is returned, so this covers the same unlock path that
			// purchaseOfFramesShowsPaidFramesAndOtherSkusDoNot reaches through the listener.
			return new Purchase.PurchasesResult(Collections.singletonList(new Purchase("frames")));
		}
	}

	@Before
	public void setUp()
	{
		// FileProvider keeps its roots in a static cache; each test has a new external storage folder
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// setupActivity runs create, start and resume and makes the window visible, so views are
		// laid out before any click.
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void startShowsStartScreenAsksPermissionsAndConnectsBilling()
	{
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// layout1 is the start screen; the other tests treat its visibility as the sign of being
		// back at the start.
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());
		// one request for all of them: Android drops a request made while another is open
		Intent request = shadow().getNextStartedActivity();
		// The intent is checked through getNextStartedActivity, so a second permission request
		// would show up as a separate started activity.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		// The billing client calls back from startConnection and querySkuDetailsAsync straight
		// away, so the sku map is already filled once setupActivity returns.
		Map<?, ?> skuDetails = ReflectionHelpers.getField(activity, "mSkuDetailsMap");
		assertTrue(skuDetails.containsKey("frames"));
	}

	@Test
	public void cameraPhotoIsShownAndLargeOneIsHalvedAndTurnedByItsOrientation() throws IOException
	{
		click(R.id.from_cam);
		ShadowActivity.IntentForResult request = shadow().getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(AUTHORITY, output.getAuthority());
		// The file name is eight digits, an underscore, four digits, then "image.jpg".
		assertTrue(output.getLastPathSegment().matches("\\d{8}_\\d{4}image\\.jpg"));
		assertEquals(View.GONE, view(R.id.layout1).getVisibility());

		// The provider maps the uri to a file under the external storage root with the same name,
		// so the test writes the "camera" photo there itself.
		File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
		writeImage(photo, 1000, 1300);
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Marking the photo as turned 90 degrees should swap its width and height once it is
		// shown.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// No data intent is sent, because the camera writes to EXTRA_OUTPUT and the activity reads
		// the file from there.
		shadow().receiveResult(request.intent, Activity.RESULT_OK, null);
		// 1000x1300 is halved to 500x650 and then turned a quarter, so it is shown as 650 wide and
		// 500 high.
		assertPhoto(650, 500);
		assertEquals(View.GONE, view(R.id.layout1).getVisibility());

		click(R.id.from_cam);
		request = shadow().getNextStartedActivityForResult();
		output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The same size without the EXIF tag is only halved: 500x650.
		writeImage(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 1000, 1300);
		shadow().receiveResult(request.intent, Activity.RESULT_OK, null);
		assertPhoto(500, 650);
	}

	@Test
	public void galleryPhotoIsShown() throws IOException
	{
		click(R.id.from_lib);
		Intent chooser = shadow().getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real pick request; chosen checks the "Select Picture" title and
		// unwraps it.
		Intent pick = chosen(chooser, "Select Picture");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The start screen is hidden as soon as the pick starts, before any result arrives.
		assertEquals(View.GONE, view(R.id.layout1).getVisibility());

		answerPick(chooser, 40, 30);
		// A 40x30 image is shown at its own size, so small photos are not halved.
		assertPhoto(40, 30);
	}

	@Test
	public void largeUprightGalleryPhotoIsHalvedNotTurned() throws IOException
	{
		pickPhoto(1000, 1300);
		// A gallery PNG carries no orientation tag here, so 1000x1300 becomes 500x650 without
		// turning.
		assertPhoto(500, 650);
	}

	@Test
	public void failedOrCancelledPhotoBringsStartScreenBack()
	{
		click(R.id.from_lib);
		Intent chooser = shadow().getNextStartedActivityForResult().intent;
		// The file is never written, so decoding this uri fails and the activity must fall back to
		// the start screen.
		Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png"));
		shadow().receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(missing));
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());

		click(R.id.from_lib);
		shadow().receiveResult(shadow().getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());

		click(R.id.from_cam);
		shadow().receiveResult(shadow().getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());
	}

	@Test
	public void freeFramesGoOverThePhoto()
	{
		// Frames 1 to 23 need no purchase; each prevframeN must put drawable frN into the frame
		// view.
		for (int n = 1; n <= 23; n++)
		{
			assertFrameChosenBy(n);
		}
	}

	@Test
	public void moreLaunchesBillingThatAnswersUnpaid()
	{
		// launchBillingFlow answers USER_CANCELED with a null purchase list, so nothing may be
		// unlocked.
		click(R.id.more);
		for (int n : PAID)
		{
			// Ids are looked up by name because the paid numbers are computed, not listed as R
			// fields.
			assertEquals(View.GONE, view(id("prevframe" + n)).getVisibility());
		}
		assertEquals(View.VISIBLE, view(R.id.more).getVisibility());
	}

	@Test
	public void purchaseOfFramesShowsPaidFramesAndOtherSkusDoNot()
	{
		// A purchase whose sku is not "frames" must leave everything locked; prevframe31 is the
		// first paid preview.
		purchase("stickers");
		assertEquals(View.GONE, view(R.id.prevframe31).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.more).getVisibility());

		purchase("frames");
		for (int n : PAID)
		{
			assertEquals(View.VISIBLE, view(id("prevframe" + n)).getVisibility());
		}
		assertEquals(View.GONE, view(R.id.more).getVisibility());
	}

	@Test
	@Config(shadows = EarlierPurchase.class, instrumentedPackages = "com.android.billingclient.api")
	public void framesBoughtEarlierShowAtStart()
	{
		// prevframe100 is the last paid preview, so both ends of PAID are covered here and in the
		// purchase test.
		assertEquals(View.VISIBLE, view(R.id.prevframe100).getVisibility());
		assertEquals(View.GONE, view(R.id.more).getVisibility());
	}

	@Test
	public void paidFramesGoOverThePhoto()
	{
		purchase("frames");
		for (int n : PAID)
		{
			assertFrameChosenBy(n);
		}
	}

	@Test
	public void dragMovesAndPinchZoomsThePhoto() throws IOException
	{
		pickPhoto(40, 30);
		View photo = view(R.id.original_photo);
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));
		// Dragging from (10,10) to (40,30) moves the photo by (30,20) and leaves the scale at 1.
		assertMatrix(1, 30, 20);

		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The action carries the index of the new pointer (1) in its high bits, as a second finger
		// landing does.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		// The fingers move from 100 px apart to 200 px apart about the same midpoint (150,100), so
		// the scale doubles about that point.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
		// Scaling the earlier translation by 2 about (150,100) gives x = 2*30 - 150 = -90 and y =
		// 2*20 - 100 = -60.
		assertMatrix(2, -90, -60);

		// fingers 10 px apart or closer do not zoom: the first one keeps dragging
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 100));
		// The first finger moves 10 px right while the second's move is ignored, so x goes from
		// -90 to -80 and the scale stays 2.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100, 200, 100));
		assertMatrix(2, -80, -60);
	}

	@Test
	public void rotateButtonsTurnThePhotoAboutItsCentre() throws IOException
	{
		pickPhoto(40, 30);
		ImageView photo = (ImageView) view(R.id.original_photo);
		click(R.id.rotateleft);
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		// A Matrix rotation by angle a puts sin(a) in MSKEW_Y, so rotateleft turns the photo by
		// -15 degrees.
		assertEquals(-Math.sin(Math.toRadians(15)), values[Matrix.MSKEW_Y], 1e-4);
		// The centre uses integer division of the view's measured size; a rotation about that
		// point maps it onto itself.
		float[] centre = {photo.getMeasuredWidth() / 2, photo.getMeasuredHeight() / 2};
		float[] mapped = centre.clone();
		photo.getImageMatrix().mapPoints(mapped);
		assertArrayEquals(centre, mapped, 1e-3f);

		click(R.id.rotateright);
		click(R.id.rotateright);
		photo.getImageMatrix().getValues(values);
		// Two right turns from -15 degrees end at +15, so each button adds a 15 degree step with
		// the same sign convention.
		assertEquals(Math.sin(Math.toRadians(15)), values[Matrix.MSKEW_Y], 1e-4);
	}

	@Test
	public void saveWritesPictureWithFrameAndAddsItToGallery()
	{
		// No photo is picked here, so saving must work with only a frame on screen.
		click(R.id.prevframe1);
		click(R.id.savephoto);
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Photo Frames\\d+\\.png"));
		assertEquals("Image Saved successfully", ShadowToast.getTextOfLatestToast());

		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved picture is rendered from the finalpic view, so its width matches that view's
		// width.
		assertEquals(view(R.id.finalpic).getWidth(), picture.getWidth());
		Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fr1);
		// The top-left pixel matches fr1, so the frame is drawn over the picture at its origin.
		assertEquals(frame.getPixel(0, 0), picture.getPixel(0, 0));

		// The first insert on the resolver is the gallery entry; its DATA column must hold the
		// saved file's absolute path.
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(saved[0].getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void shareSendsPictureThroughFileProvider()
	{
		click(R.id.share);
		Intent send = chosen(shadow().getNextStartedActivity(), "Share with");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY, stream.getAuthority());
		// As with the camera uri, the shared uri's last segment names a file under the external
		// storage root.
		File shared = new File(Environment.getExternalStorageDirectory(), stream.getLastPathSegment());
		assertEquals(view(R.id.finalpic).getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());
	}

	@Test
	public void newPhotoBringsStartScreenBack()
	{
		click(R.id.from_lib);
		click(R.id.newphoto);
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());
	}

	@Test
	public void frameStripHidesAndShows()
	{
		click(R.id.hidescroll);
		// The strip is only checked after a second of delayed main looper work has run; the
		// showscroll side is checked at once.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, view(R.id.Scrollframe).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.showscroll).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.rotatiocontrol).getVisibility());

		click(R.id.showscroll);
		assertEquals(View.VISIBLE, view(R.id.Scrollframe).getVisibility());
		assertEquals(View.GONE, view(R.id.showscroll).getVisibility());
		assertEquals(View.GONE, view(R.id.rotatiocontrol).getVisibility());
	}

	@Test
	public void rateOpensStorePage()
	{
		click(R.id.rate);
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), shadow().getNextStartedActivity().getData());
	}

	@Test
	public void rateFallsBackToWebPageWithoutStoreApp()
	{
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE));
		// With checkActivities on, starting an intent that nothing resolves throws, so only the
		// web intent can start and the activity must fall back to it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.rate);
		assertEquals(web.getData(), shadow().getNextStartedActivity().getData());
	}

	@Test
	public void shareAppSendsStoreLink()
	{
		click(R.id.shareapp);
		Intent send = chosen(shadow().getNextStartedActivity(), "Share via");
		assertEquals("text/plain", send.getType());
		// Three spaces separate the resource text from the store link.
		assertEquals(activity.getString(R.string.Share_my_app_text) + "   https://play.google.com/store/apps/details?id=" + PACKAGE,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookOpensPage()
	{
		click(R.id.myfb);
		assertEquals(Uri.parse(activity.getString(R.string.fb_link)), shadow().getNextStartedActivity().getData());
	}

	@Test
	public void privacyOpensPolicy()
	{
		click(R.id.privacy);
		assertEquals(Uri.parse(activity.getString(R.string.pp_link)), shadow().getNextStartedActivity().getData());
	}

	@Test
	public void backLeavesEditorThenApp()
	{
		click(R.id.from_lib);
		// In the editor, back returns to the start screen rather than leaving.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());

		// checkPermission is emptied so that installing this manager allows everything else; only
		// exit is turned into an exception the test can catch.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			// From the start screen, back must call System.exit(0); the exception stops the call
			// there.
			activity.onBackPressed();
			fail("System.exit was not called");
		}
		catch (SecurityException expected)
		{
			assertEquals("exit 0", expected.getMessage());
		}
		finally
		{
			// Clearing the manager here lets later tests and the test runner exit normally.
			System.setSecurityManager(null);
		}
		// finish must be called before exit, since the exception stops everything after exit.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void decodeSampledBitmapFromFileSamplesDownToRequestedSize() throws IOException
	{
		File image = new File(activity.getCacheDir(), "big.png");
		writeImage(image, 800, 600);
		// Both cases shrink each side by a factor of four: 800x600 becomes 200x150 here.
		Bitmap byHeight = MainActivity.decodeSampledBitmapFromFile(image.getPath(), 200, 150);
		assertEquals(200, byHeight.getWidth());
		assertEquals(150, byHeight.getHeight());

		writeImage(image, 800, 100);
		// Here 800x100 becomes 200x25: the width alone sets the factor, because the height is
		// already under the 200 asked for.
		Bitmap byWidth = MainActivity.decodeSampledBitmapFromFile(image.getPath(), 200, 200);
		assertEquals(200, byWidth.getWidth());
		assertEquals(25, byWidth.getHeight());
	}

	private static int[] paidFrames()
	{
		int[] paid = new int[40];
		for (int i = 0; i < 40; i++)
		{
			// Ten numbers per run, with runs starting 20 apart: i=9 gives 40, i=10 gives 51, i=39
			// gives 100.
			paid[i] = 31 + (i / 10) * 20 + i % 10;
		}
		return paid;
	}

	private ShadowActivity shadow()
	{
		return shadowOf(activity);
	}

	private View view(int id)
	{
		return activity.findViewById(id);
	}

	private int id(String name)
	{
		// getIdentifier returns 0 for a name with no id, which would make the following view
		// lookup fail.
		return activity.getResources().getIdentifier(name, "id", PACKAGE);
	}

	private void click(int id)
	{
		// performClick returns true only when a click listener ran, so this also checks that the
		// view is wired.
		assertTrue(view(id).performClick());
	}

	/** Hands a bought sku to the purchases listener that the activity gave its billing client. */
	private void purchase(String sku)
	{
		// Both fields are private, so reflection is the only way in; listener holds what the
		// activity passed to Builder.setListener.
		Object client = ReflectionHelpers.getField(activity, "mBillingClient");
		PurchasesUpdatedListener listener = ReflectionHelpers.getField(client, "listener");
		// Delivered with OK and one purchase, as a completed store purchase would be.
		listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
	}

	private void pickPhoto(int width, int height) throws IOException
	{
		click(R.id.from_lib);
		answerPick(shadow().getNextStartedActivityForResult().intent, width, height);
	}

	/** Answers the gallery chooser with a file:// uri of a new image of that size. */
	private void answerPick(Intent chooser, int width, int height) throws IOException
	{
		// Every pick reuses and overwrites the same cache file.
		File image = new File(activity.getCacheDir(), "photo.png");
		writeImage(image, width, height);
		shadow().receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	/** The intent a chooser offers, once its title is checked. */
	private static Intent chosen(Intent chooser, String title)
	{
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void assertFrameChosenBy(int n)
	{
		click(id("prevframe" + n));
		ImageView frame = (ImageView) view(R.id.frm);
		// Compares resource ids through the shadow, so the check doesn't depend on the drawable's
		// pixels.
		assertEquals(activity.getResources().getIdentifier("fr" + n, "drawable", PACKAGE), shadowOf(frame.getDrawable()).getCreatedFromResId());
	}

	private void assertPhoto(int width, int height)
	{
		// The cast requires the shown drawable to be a BitmapDrawable.
		Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.original_photo)).getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
	}

	private void assertMatrix(float scale, float x, float y)
	{
		float[] values = new float[9];
		((ImageView) view(R.id.original_photo)).getImageMatrix().getValues(values);
		// Only scale X and the two translations are checked, with a 1e-3 tolerance.
		assertEquals(scale, values[Matrix.MSCALE_X], 1e-3);
		assertEquals(x, values[Matrix.MTRANS_X], 1e-3);
		assertEquals(y, values[Matrix.MTRANS_Y], 1e-3);
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Coordinates come in x,y pairs; an odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indices, which matches the index encoded in the POINTER_DOWN
			// and POINTER_UP actions.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The times, meta state, buttons, device, edge flags, source and flags are all 0, and both
		// precisions are 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void writeImage(File file, int width, int height) throws IOException
	{
		// A solid blue bitmap saved as PNG, so the file decodes back to exactly the requested
		// width and height.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
