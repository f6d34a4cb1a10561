/*
 * Runs a single screen where the user takes or picks a photo, places it under a decorative frame
 * overlay, moves, pinch-zooms and rotates it, and then saves or shares the combined picture as a
 * PNG. A chosen image goes into original_photo, whose shared Matrix is changed both by the touch
 * handler and by the rotate buttons; tapping a preview thumbnail swaps the drawable in the frame
 * view. Save and share render the whole final_photo layout into a bitmap, so the output holds the
 * photo as positioned plus the frame. The hidden flag tracks whether the source chooser layout1 is
 * gone and decides what the back button does. A one-time in-app purchase, checked through the
 * billing client at start-up and again in its purchase listener, reveals the extra frame
 * thumbnails.
 */
package com.talrovan.oleg_developer.magickidsphotoframes;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Request code for the camera capture; it must differ from PICK_IMG_MODE (1) because
	 * onActivityResult branches on the code alone.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private int PICK_IMG_MODE = 1;
	Bitmap bImage;
	private ImageView original_photo;
	RelativeLayout final_photo, Scrollframe;
	ImageView _imageDuplicate;
	/**
	 * Minute-resolution name stem of the camera output file, set when the capture starts and read
	 * again in onActivityResult to rebuild the same path; it is kept in the instance state because
	 * the activity can be recreated while the camera app is in front.
	 */
	String timeStamp;
	/**
	 * Current image transform of original_photo, shared by the drag and pinch handler and both
	 * rotate buttons so their effects compose; savedMatrix is the snapshot taken when a gesture
	 * begins, and every move rebuilds matrix from it instead of adding to the previous move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	private ImageView frame, prevfr1, prevfr2, prevfr3, prevfr4, prevfr5, prevfr6, prevfr7, prevfr8, prevfr9, prevfr10, prevfr11, prevfr12, prevfr13, prevfr14, prevfr15, prevfr16, prevfr17, prevfr18, prevfr19, prevfr20, prevfr21, prevfr22, prevfr23, prevfr31, prevfr32, prevfr33, prevfr34, prevfr35, prevfr36, prevfr37, prevfr38, prevfr39, prevfr40, prevfr51, prevfr52, prevfr53, prevfr54, prevfr55, prevfr56, prevfr57, prevfr58, prevfr59, prevfr60, prevfr71, prevfr72, prevfr73, prevfr74, prevfr75, prevfr76, prevfr77, prevfr78, prevfr79, prevfr80, prevfr91, prevfr92, prevfr93, prevfr94, prevfr95, prevfr96, prevfr97, prevfr98, prevfr99, prevfr100, rotateleft, rotateright, share, newphoto, shareapp, privacy, myfacebook, rate_app, more, hide_scroll, show_scroll, savephoto;
	private ImageView from_camera, from_library;
	/**
	 * Gesture states for onTouch: DRAG after one finger goes down, ZOOM after a second finger
	 * lands more than 10 px from the first, NONE once any finger lifts.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * start is the first finger's down position, the origin of each drag offset; mid is the pinch
	 * centre, fixed at the moment the second finger lands.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the pinch began; each zoom step scales by the current distance divided
	 * by this, and it is set only when a second pointer lands.
	 */
	private float prevDist = 1f;
	int widthX = 0, heightY = 0;
	LinearLayout bottom, rotationcontrol;
	RelativeLayout layout1, layout2;
	/**
	 * hidden is true while the photo source chooser layout1 is gone; each place that hides or
	 * shows layout1 updates it, and openDialog reads it to decide what back does. received makes
	 * one back press do nothing and is then cleared.
	 */
	boolean hidden = false, received = false;
	private Animation hide, show;
	/**
	 * Billing client built in initBilling; mSkuDetailsMap caches product details by id once the
	 * asynchronous query returns, and launchBilling reads them for mSkuId, the single product
	 * whose purchase unlocks the extra frames.
	 */
	private BillingClient mBillingClient;
	private Button mBuyButton;
	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
	private String mSkuId = "frames";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the camera file stem so a capture that finishes after the activity was
		// recreated still finds its image.
		if (savedInstanceState != null)
		{
			timeStamp = savedInstanceState.getString("timeStamp");
		}
		// The title feature must be requested before setContentView, otherwise the platform
		// throws; the fullscreen flag hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		rate_app = (ImageView) findViewById(R.id.rate);
		shareapp = (ImageView) findViewById(R.id.shareapp);
		myfacebook = (ImageView) findViewById(R.id.myfb);
		privacy = (ImageView) findViewById(R.id.privacy);
		from_camera = (ImageView) findViewById(R.id.from_cam);
		from_library = (ImageView) findViewById(R.id.from_lib);
		prevfr1 = (ImageView) findViewById(R.id.prevframe1);
		prevfr2 = (ImageView) findViewById(R.id.prevframe2);
		prevfr3 = (ImageView) findViewById(R.id.prevframe3);
		prevfr4 = (ImageView) findViewById(R.id.prevframe4);
		prevfr5 = (ImageView) findViewById(R.id.prevframe5);
		prevfr6 = (ImageView) findViewById(R.id.prevframe6);
		prevfr7 = (ImageView) findViewById(R.id.prevframe7);
		prevfr8 = (ImageView) findViewById(R.id.prevframe8);
		prevfr9 = (ImageView) findViewById(R.id.prevframe9);
		prevfr10 = (ImageView) findViewById(R.id.prevframe10);
		prevfr11 = (ImageView) findViewById(R.id.prevframe11);
		prevfr12 = (ImageView) findViewById(R.id.prevframe12);
		prevfr13 = (ImageView) findViewById(R.id.prevframe13);
		prevfr14 = (ImageView) findViewById(R.id.prevframe14);
		prevfr15 = (ImageView) findViewById(R.id.prevframe15);
		prevfr16 = (ImageView) findViewById(R.id.prevframe16);
		prevfr17 = (ImageView) findViewById(R.id.prevframe17);
		prevfr18 = (ImageView) findViewById(R.id.prevframe18);
		prevfr19 = (ImageView) findViewById(R.id.prevframe19);
		prevfr20 = (ImageView) findViewById(R.id.prevframe20);
		prevfr21 = (ImageView) findViewById(R.id.prevframe21);
		prevfr22 = (ImageView) findViewById(R.id.prevframe22);
		prevfr23 = (ImageView) findViewById(R.id.prevframe23);
		more = (ImageView) findViewById(R.id.more);
		prevfr31 = (ImageView) findViewById(R.id.prevframe31);
		prevfr32 = (ImageView) findViewById(R.id.prevframe32);
		prevfr33 = (ImageView) findViewById(R.id.prevframe33);
		prevfr34 = (ImageView) findViewById(R.id.prevframe34);
		prevfr35 = (ImageView) findViewById(R.id.prevframe35);
		prevfr36 = (ImageView) findViewById(R.id.prevframe36);
		prevfr37 = (ImageView) findViewById(R.id.prevframe37);
		prevfr38 = (ImageView) findViewById(R.id.prevframe38);
		prevfr39 = (ImageView) findViewById(R.id.prevframe39);
		prevfr40 = (ImageView) findViewById(R.id.prevframe40);
		prevfr51 = (ImageView) findViewById(R.id.prevframe51);
		prevfr52 = (ImageView) findViewById(R.id.prevframe52);
		prevfr53 = (ImageView) findViewById(R.id.prevframe53);
		prevfr54 = (ImageView) findViewById(R.id.prevframe54);
		prevfr55 = (ImageView) findViewById(R.id.prevframe55);
		prevfr56 = (ImageView) findViewById(R.id.prevframe56);
		prevfr57 = (ImageView) findViewById(R.id.prevframe57);
		prevfr58 = (ImageView) findViewById(R.id.prevframe58);
		prevfr59 = (ImageView) findViewById(R.id.prevframe59);
		prevfr60 = (ImageView) findViewById(R.id.prevframe60);
		prevfr71 = (ImageView) findViewById(R.id.prevframe71);
		prevfr72 = (ImageView) findViewById(R.id.prevframe72);
		prevfr73 = (ImageView) findViewById(R.id.prevframe73);
		prevfr74 = (ImageView) findViewById(R.id.prevframe74);
		prevfr75 = (ImageView) findViewById(R.id.prevframe75);
		prevfr76 = (ImageView) findViewById(R.id.prevframe76);
		prevfr77 = (ImageView) findViewById(R.id.prevframe77);
		prevfr78 = (ImageView) findViewById(R.id.prevframe78);
		prevfr79 = (ImageView) findViewById(R.id.prevframe79);
		prevfr80 = (ImageView) findViewById(R.id.prevframe80);
		prevfr91 = (ImageView) findViewById(R.id.prevframe91);
		prevfr92 = (ImageView) findViewById(R.id.prevframe92);
		prevfr93 = (ImageView) findViewById(R.id.prevframe93);
		prevfr94 = (ImageView) findViewById(R.id.prevframe94);
		prevfr95 = (ImageView) findViewById(R.id.prevframe95);
		prevfr96 = (ImageView) findViewById(R.id.prevframe96);
		prevfr97 = (ImageView) findViewById(R.id.prevframe97);
		prevfr98 = (ImageView) findViewById(R.id.prevframe98);
		prevfr99 = (ImageView) findViewById(R.id.prevframe99);
		prevfr100 = (ImageView) findViewById(R.id.prevframe100);
		share = (ImageView) findViewById(R.id.share);
		savephoto = (ImageView) findViewById(R.id.savephoto);
		newphoto = (ImageView) findViewById(R.id.newphoto);
		frame = (ImageView) findViewById(R.id.frm);
		original_photo = (ImageView) findViewById(R.id.original_photo);
		// Registers onTouch on the photo view, so gestures change only the photo's image matrix.
		original_photo.setOnTouchListener(this);
		final_photo = (RelativeLayout) findViewById(R.id.finalpic);
		Scrollframe = (RelativeLayout) findViewById(R.id.Scrollframe);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		show_scroll = (ImageView) findViewById(R.id.showscroll);
		hide_scroll = (ImageView) findViewById(R.id.hidescroll);
		rotateleft = (ImageView) findViewById(R.id.rotateleft);
		rotateright = (ImageView) findViewById(R.id.rotateright);
		rotationcontrol = (LinearLayout) findViewById(R.id.rotatiocontrol);
		// Runs once per creation; it only asks and does not wait for an answer, so setup continues
		// at once.
		checkPermission();

		rotateleft.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Rotates 15 degrees counter-clockwise around the view centre, composing with any
				// drag or zoom already in matrix; for a 600x800 view the pivot is (300, 400), and
				// integer division drops the half pixel on odd sizes.
				matrix.postRotate(-15f, original_photo.getMeasuredWidth() / 2, original_photo.getMeasuredHeight() / 2);
				original_photo.setImageMatrix(matrix);
			}

		});

		rotateright.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same rotation in the clockwise direction; taps accumulate, so 24 taps in one
				// direction add up to 360 degrees around the same pivot.
				matrix.postRotate(15f, original_photo.getMeasuredWidth() / 2, original_photo.getMeasuredHeight() / 2);
				original_photo.setImageMatrix(matrix);
			}
		});

		rate_app.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
				{
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// The package name forms the store listing id; the market scheme opens the store
				// app, and when no activity handles it, ActivityNotFoundException leads to the web
				// listing instead.
				String strlink = getPackageName();
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strlink)));
				}
				catch (ActivityNotFoundException e)
				{
					// if Playstore is not installed redirect to web
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + strlink)));
				}
			}

		});

		shareapp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strlink = getPackageName();

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Shares a plain text message built from a string resource followed by the web
				// listing URL for this package.
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Share_my_app_text) + "   " + "https://play.google.com/store/apps/details?id=" + strlink);
				startActivity(Intent.createChooser(intent, "Share via"));
			}
		});

		myfacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the URL held in a string resource in whatever app handles ACTION_VIEW for
				// it; the privacy button below does the same with its own resource.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fb_link)));
				startActivity(i);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pp_link)));
				startActivity(i);
			}
		});

		from_camera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm");
				// The stem has minute resolution, so two captures in the same minute reuse the
				// same file name and the later one overwrites the earlier.
				timeStamp = sdf.format(new Date());
				// The camera writes the full-size JPEG here; onActivityResult rebuilds this exact
				// path from timeStamp, so both expressions must stay identical.
				File f = new File(Environment.getExternalStorageDirectory() + File.separator + timeStamp + "image.jpg");
				// FileProvider turns the file into a content URI the camera app can write to; the
				// authority string must match the provider this app declares, and getUriForFile
				// throws IllegalArgumentException if the file lies outside its configured paths.
				Uri photoURI = FileProvider.getUriForFile(MainActivity.this, "com.talrovan.oleg_developer.magickidsphotoframes.provider", f);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
				// The chooser is hidden as soon as the camera starts; onActivityResult shows it
				// again if the capture is cancelled.
				layout1.setVisibility(View.GONE);
				hidden = true;
			}
		});

		from_library.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The system chooser lists apps that can return any image type; the picked content
				// URI arrives in onActivityResult under PICK_IMG_MODE.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMG_MODE);
				layout1.setVisibility(View.GONE);
				hidden = true;
			}
		});

		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				// Renders the whole final_photo layout, the photo with its current matrix plus the
				// frame overlay, into a bitmap of the layout's size; createBitmap throws
				// IllegalArgumentException if either size is zero because the layout has not been
				// measured.
				Bitmap bit = Bitmap.createBitmap(final_photo.getWidth(), final_photo.getHeight(), Bitmap.Config.ARGB_8888);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					// extractThumbnail is asked for the same size as its source, so the result
					// keeps the layout's dimensions.
					bit = ThumbnailUtils.extractThumbnail(bit, final_photo.getWidth(), final_photo.getHeight());
				}
				Canvas cv = new Canvas(bit);
				final_photo.draw(cv);
				File sdCardDirectory = Environment.getExternalStorageDirectory();
				File myDir = new File(sdCardDirectory.getAbsolutePath() + "/");
				myDir.mkdirs();
				// The name is the app name plus the current time in milliseconds, so each tap
				// writes a new file.
				String fileName = getResources().getString(R.string.app_name) + c.getTimeInMillis() + ".png";
				File outFile = new File(myDir, fileName);
				try
				{
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/png");
					// The PNG is written to the external storage root first and then handed to the
					// chooser as a FileProvider content URI; any failure on the way, including a
					// path outside the provider's paths, ends in the toast.
					FileOutputStream outStream = new FileOutputStream(outFile);
					bit.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this, "com.talrovan.oleg_developer.magickidsphotoframes.provider", outFile));
					startActivity(Intent.createChooser(share, "Share with"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Image could not be shared", Toast.LENGTH_LONG).show();
				}
			}
		});

		savephoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				// Same rendering as share, but the PNG goes to the public Pictures directory and
				// stays there instead of being sent.
				Bitmap bit = Bitmap.createBitmap(final_photo.getWidth(), final_photo.getHeight(), Bitmap.Config.ARGB_8888);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					bit = ThumbnailUtils.extractThumbnail(bit, final_photo.getWidth(), final_photo.getHeight());
				}
				Canvas cv = new Canvas(bit);
				final_photo.draw(cv);
				File root = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				}
				File myDir = new File(root.getAbsolutePath() + "/");
				myDir.mkdirs();
				String fileName = getResources().getString(R.string.app_name) + c.getTimeInMillis() + ".png";
				File outFile = new File(myDir, fileName);
				try
				{
					FileOutputStream outStream = new FileOutputStream(outFile);
					bit.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					// The success toast comes before the media store insert; addImageGallery
					// registers the file so gallery apps list it. Write errors are only printed.
					Toast.makeText(MainActivity.this, "Image Saved successfully", Toast.LENGTH_LONG).show();
					addImageGallery(outFile);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		newphoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Brings the source chooser back so another photo can be picked; the current image
				// and frame stay until a new result replaces them.
				layout1.setVisibility(View.VISIBLE);
				hidden = false;
			}
		});

		show_scroll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Starts the slide-in and shows the frame strip at once, hiding the open button
				// and rotation controls; the show animation's end listener then reveals the hide
				// button.
				Scrollframe.startAnimation(show);
				Scrollframe.setVisibility(View.VISIBLE);
				show_scroll.setVisibility(View.GONE);
				rotationcontrol.setVisibility(View.GONE);
			}
		});

		hide_scroll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only starts the slide-out; the strip is set GONE in the hide animation's end
				// listener, so it stays visible while it moves.
				Scrollframe.startAnimation(hide);
			}
		});

		// Thumbnails 1 to 23 each put the matching frame drawable on the overlay; the overlay
		// holds one frame at a time, so a tap replaces the previous one.
		prevfr1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr1);
			}
		});

		prevfr2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr2);
			}
		});

		prevfr3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr3);

			}
		});

		prevfr4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr4);
			}
		});

		prevfr5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr5);
			}
		});

		prevfr6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr6);
			}
		});

		prevfr7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr7);
			}
		});

		prevfr8.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr8);
			}
		});

		prevfr9.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr9);
			}
		});

		prevfr10.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr10);
			}
		});

		prevfr11.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr11);
			}
		});

		prevfr12.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr12);
			}
		});

		prevfr13.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr13);
			}
		});

		prevfr14.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr14);
			}
		});

		prevfr15.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr15);
			}
		});

		prevfr16.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr16);
			}
		});

		prevfr17.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr17);
			}
		});

		prevfr18.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr18);
			}
		});

		prevfr19.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr19);
			}
		});

		prevfr20.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr20);
			}
		});

		prevfr21.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr21);
			}
		});

		prevfr22.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr22);
			}
		});

		prevfr23.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr23);
			}
		});

		// Starts the purchase for mSkuId; its details come from mSkuDetailsMap, which is filled
		// only after billing setup and the details query have both succeeded.
		more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				launchBilling(mSkuId);
			}
		});

		// Connects the billing client; its setup and purchase callbacks arrive later and call
		// payComplete, which touches the thumbnail fields assigned above.
		initBilling();

		// Thumbnails 31-40, 51-60, 71-80 and 91-100 are the paid set that payComplete makes
		// visible; apart from that they behave like the free ones.
		prevfr31.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr31);
			}
		});

		prevfr32.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr32);
			}
		});

		prevfr33.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr33);
			}
		});

		prevfr34.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr34);
			}
		});

		prevfr35.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr35);
			}
		});

		prevfr36.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr36);
			}
		});

		prevfr37.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr37);
			}
		});

		prevfr38.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr38);
			}
		});

		prevfr39.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr39);
			}
		});

		prevfr40.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr40);
			}
		});

		prevfr51.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr51);
			}
		});

		prevfr52.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr52);
			}
		});

		prevfr53.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr53);
			}
		});

		prevfr54.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr54);
			}
		});

		prevfr55.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr55);
			}
		});

		prevfr56.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr56);
			}
		});

		prevfr57.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr57);
			}
		});

		prevfr58.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr58);
			}
		});

		prevfr59.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr59);
			}
		});

		prevfr60.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr60);
			}
		});

		prevfr71.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr71);
			}
		});

		prevfr72.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr72);
			}
		});

		prevfr73.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr73);
			}
		});

		prevfr74.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr74);
			}
		});

		prevfr75.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr75);
			}
		});

		prevfr76.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr76);
			}
		});

		prevfr77.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr77);
			}
		});

		prevfr78.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr78);
			}
		});

		prevfr79.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr79);
			}
		});

		prevfr80.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr80);
			}
		});

		prevfr91.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr91);
			}
		});

		prevfr92.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr92);
			}
		});

		prevfr93.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr93);
			}
		});

		prevfr94.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr94);
			}
		});

		prevfr95.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr95);
			}
		});

		prevfr96.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr96);
			}
		});

		prevfr97.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr97);
			}
		});

		prevfr98.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr98);
			}
		});

		prevfr99.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr99);
			}
		});

		prevfr100.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				frame.setImageResource(R.drawable.fr100);
			}
		});

		// Loaded after the show and hide buttons got their listeners; those listeners read the
		// fields only on a tap, after onCreate has finished.
		hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide);
		hide.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			// Visibility changes wait for the end of the slide-out: the strip goes away and the
			// open button and rotation controls come back.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Scrollframe.setVisibility(View.GONE);
				show_scroll.setVisibility(View.VISIBLE);
				rotationcontrol.setVisibility(View.VISIBLE);
			}
		});

		show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show);
		show.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			// After the slide-in the close button appears; the open button and rotation controls
			// were already hidden on tap and are set GONE again here.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				hide_scroll.setVisibility(View.VISIBLE);
				show_scroll.setVisibility(View.GONE);
				rotationcontrol.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Loads the photo returned by the camera or the picker into original_photo, halving large
	 * images and, for those only, turning them upright by their EXIF orientation. A cancel, an
	 * unknown request code, or a pick without data shows the source chooser again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int inWidthX, inHeightY;
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Rebuilds the camera output path from timeStamp; if the file does not exist nothing
			// is shown and the chooser stays hidden.
			File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + timeStamp + "image.jpg");
			if (imgFile.exists())
			{
				Bitmap photo = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				if (photo != null)
				{
					photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				}
				// A failed decode leaves both sizes at 0, which takes the else branch and sets a
				// null bitmap on the view.
				inWidthX = (photo != null) ? photo.getWidth() : 0;
				inHeightY = (photo != null) ? photo.getHeight() : 0;
				// Both sides must exceed the limits: a 4000x3000 image passes (height 3000 > 1280,
				// width 4000 > 960) and is scaled to 2000x1500, while a 1280x720 one is shown as
				// decoded.
				if (inHeightY > 1280 && inWidthX > 960)
				{
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, inWidthX / 2, inHeightY / 2, true);
					Matrix matrix = new Matrix();
					// EXIF degrees are read from the file again; createBitmap applies the
					// rotation, so a 90 degree tag turns the 2000x1500 copy into 1500x2000.
					matrix.postRotate(exifRotation(Uri.fromFile(imgFile)));
					Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
					original_photo.setImageBitmap(rotatedBitmap);
				}
				else
				{
					original_photo.setImageBitmap(photo);
				}
				layout1.setVisibility(View.GONE);
				hidden = true;
			}
		}
		else if (requestCode == PICK_IMG_MODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
		{
			Uri _uri = data.getData();
			Bitmap bitmap = null;
			try
			{
				// Decodes the picked content at full size; on a missing file or read error the
				// chooser is shown again, and the null bitmap then ends the method.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), _uri);
			}
			catch (FileNotFoundException e)
			{
				layout1.setVisibility(View.VISIBLE);
				hidden = false;
			}
			catch (IOException e)
			{
				layout1.setVisibility(View.VISIBLE);
				hidden = false;
			}
			if (bitmap == null)
			{
				return;
			}
			inWidthX = bitmap.getWidth();
			inHeightY = bitmap.getHeight();
			// Same size rule and halving as the camera branch, with orientation read from the
			// picked URI.
			if (inHeightY > 1280 && inWidthX > 960)
			{
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, inWidthX / 2, inHeightY / 2, true);
				Matrix matrix = new Matrix();
				matrix.postRotate(exifRotation(_uri));
				Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				original_photo.setImageBitmap(rotatedBitmap);
			}
			else
			{
				original_photo.setImageBitmap(bitmap);
			}
		}
		else
		{
			// Cancelled or unrecognised results bring the chooser back, since both pick buttons
			// hid it before launching.
			layout1.setVisibility(View.VISIBLE);
			hidden = false;
		}
	}

	/**
	 * Keeps timeStamp across recreation so the camera branch of onActivityResult can rebuild the
	 * output path.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("timeStamp", timeStamp);
	}

	/**
	 * Back is routed to openDialog, which either restores the chooser layer or ends the app.
	 */
	@Override
	public void onBackPressed() {
		openDialog();
	}

	/**
	 * Returns the rotation in degrees recorded in the image's EXIF data, or 0 when the stream
	 * cannot be opened or read; try-with-resources closes the stream on both paths.
	 */
	private int exifRotation(Uri uri)
	{
		try (InputStream in = getContentResolver().openInputStream(uri))
		{
			return new ExifInterface(in).getRotationDegrees();
		}
		catch (IOException e)
		{
			return 0;
		}
	}

	private void showSelectedImage(Bitmap bitmap)
	{
		_imageDuplicate.setImageBitmap(bitmap);
	}

	/**
	 * Decodes an image file downsampled toward a requested size in two passes: the first reads
	 * only the dimensions, the second decodes with the chosen sample size in RGB_565, two bytes
	 * per pixel.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;

		if (height > reqHeight)
		{
			// Example with reqWidth 800 and reqHeight 1000 on a 4000x3000 file: this gives
			// round(3000 / 1000) = 3; 4000 / 3 = 1333 is still wider than 800, so the width rule
			// below replaces it with round(4000 / 800) = 5.
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}
		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth)
		{
			// The width-based value overrides the height-based one rather than combining with it.
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Back behaviour: with the chooser hidden it is shown again; otherwise a set received flag is
	 * cleared and nothing else happens; otherwise the activity finishes and System.exit(0) ends
	 * the whole process.
	 */
	public void openDialog()
	{
		if (hidden)
		{
			layout1.setVisibility(View.VISIBLE);
			hidden = false;
		} else if(received){
			received=false;
		}
		else
		{
			finish();
			System.exit(0);
		}
	}

	/**
	 * Inserts a media store row pointing at the saved file path with a PNG type, so gallery apps
	 * list the image; the returned URI is not kept.
	 */
	private void addImageGallery(File file)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Turns one-finger drags into translations and two-finger pinches into scaling of matrix, then
	 * applies it to the touched ImageView after every event; returning true keeps the gesture's
	 * later events coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		ImageView view = (ImageView) v;
		float scale;
		// Masking strips the pointer index bits, so a second or later finger landing or lifting
		// matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{

			case MotionEvent.ACTION_DOWN:
				// Snapshot taken at gesture start; moves are measured from here.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				prevDist = spacing(event);
				// Pinches closer than 10 px are ignored, which keeps prevDist well away from zero
				// before it is used as a divisor.
				if (prevDist > 10f)
				{
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so after a pinch the remaining finger does
				// not drag until it is put down again.
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG)
				{
					// Each move recomputes from the snapshot, so the offset is the total distance
					// from the down point, not the step since the last event; moving from (100,
					// 100) to (130, 90) translates by (30, -10).
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
				}
				else if (mode == ZOOM)
				{
					float dist = spacing(event);
					if (dist > 10f)
					{
						matrix.set(savedMatrix);
						// Scale is relative to the pinch start: spreading from 100 px to 150 px
						// gives 1.5, applied around the fixed midpoint.
						scale = (dist / prevDist);
						matrix.postScale(scale, scale, mid.x, mid.y);

					}
				}
				break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50; it is called only
	 * once a second pointer exists, and the version checks leave both deltas at 0 on very old
	 * platforms.
	 */
	private float spacing(MotionEvent event)
	{
		float x = 0 , y = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			x = event.getX(0) - event.getX(1);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			y = event.getY(0) - event.getY(1);
		}
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointer positions into point, e.g. (0, 0) and (30, 40)
	 * give (15, 20), reusing the caller's PointF instead of allocating one.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = 0 , y = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			x = event.getX(0) + event.getX(1);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			y = event.getY(0) + event.getY(1);
		}
		point.set(x / 2, y / 2);
	}

	/**
	 * Collects each listed permission not yet granted and, if there is any, asks for all of them
	 * in a single request with request code 0.
	 */
	private void checkPermission()
	{
		// DANGEROUS PERMISSIONS
		// ---------------------
		// CALENDAR	READ_CALENDAR, WRITE_CALENDAR
		// CAMERA	CAMERA
		// CONTACTS	READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS
		// LOCATION	ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION
		// MICROPHONE	RECORD_AUDIO
		// PHONE	READ_PHONE_STATE, CALL_PHONE, READ_CALL_LOG, WRITE_CALL_LOG, ADD_VOICEMAIL, USE_SIP, PROCESS_OUTGOING_CALLS
		// SENSORS	BODY_SENSORS
		// SMS	SEND_SMS, RECEIVE_SMS, READ_SMS, RECEIVE_WAP_PUSH, RECEIVE_MMS
		// STORAGE	READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE

		List<String> missing = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.CAMERA);
		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)

				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.ACCESS_NETWORK_STATE);
		}


		if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.INTERNET);
		}
		if (!missing.isEmpty())
		{
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
		}
	}


	/**
	 * Builds the billing client with a purchase listener, then connects; both the listener and a
	 * successful connection call payComplete when a purchase for mSkuId is found, so an earlier
	 * purchase unlocks the frames again on every start.
	 */
	private void initBilling() {

		mBillingClient = BillingClient.newBuilder(this)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
						// 支付成功
						if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
							for (Purchase purchase : purchases) {
								if (TextUtils.equals(mSkuId, purchase.getSku())) {

									payComplete();
								}
							}
						}
					}
				})
				.build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int resultCode) {
				// Details and owned purchases are queried only after setup reports OK; on another
				// result this does nothing, and the disconnect callback is empty.
				if (resultCode == BillingClient.BillingResponse.OK) {

					// get sku details
					querySkuDetails();

					// query success purchases
					List<Purchase> purchasesList = queryPurchases();
					for (int i = 0; i < purchasesList.size(); i++) {
						String purchaseId = purchasesList.get(i).getSku();
						if (TextUtils.equals(mSkuId, purchaseId)) {

							payComplete();
						}
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * Asks asynchronously for details of the single in-app product mSkuId and stores each returned
	 * entry by its product id; launchBilling reads from this map, so a tap before the answer
	 * arrives finds no entry.
	 */
	private void querySkuDetails() {
		SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
		List<String> skuList = new ArrayList<>();
		skuList.add(mSkuId);
		skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						if (responseCode == BillingClient.BillingResponse.OK) {
							for(SkuDetails skuDetails : skuDetailsList) {
								mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
							}
						}
					}
				});
	}

	/**
	 * Reads synchronously the in-app purchases the client already knows about and returns the list
	 * from the result as is.
	 */
	private List<Purchase> queryPurchases() {
		Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		List<Purchase> purchases = purchasesResult.getPurchasesList();
		return purchases;
	}

	/**
	 * Looks up cached details for skuId and starts the purchase screen over this activity; the
	 * outcome arrives in the listener set in initBilling.
	 */
	public void launchBilling(String skuId) {
		SkuDetails skuDetails = mSkuDetailsMap.get(skuId);
		BillingFlowParams params = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build();
		mBillingClient.launchBillingFlow(this, params);
	}

	/**
	 * 充值完成
	 */
	private void payComplete() {
		// Reveals all 40 paid thumbnails and hides the more button that starts the purchase; the
		// unlock lives only in view visibility, so it is rebuilt on each start from
		// queryPurchases.
		prevfr31.setVisibility(View.VISIBLE);
		prevfr32.setVisibility(View.VISIBLE);
		prevfr33.setVisibility(View.VISIBLE);
		prevfr34.setVisibility(View.VISIBLE);
		prevfr35.setVisibility(View.VISIBLE);
		prevfr36.setVisibility(View.VISIBLE);
		prevfr37.setVisibility(View.VISIBLE);
		prevfr38.setVisibility(View.VISIBLE);
		prevfr39.setVisibility(View.VISIBLE);
		prevfr40.setVisibility(View.VISIBLE);
		prevfr51.setVisibility(View.VISIBLE);
		prevfr52.setVisibility(View.VISIBLE);
		prevfr53.setVisibility(View.VISIBLE);
		prevfr54.setVisibility(View.VISIBLE);
		prevfr55.setVisibility(View.VISIBLE);
		prevfr56.setVisibility(View.VISIBLE);
		prevfr57.setVisibility(View.VISIBLE);
		prevfr58.setVisibility(View.VISIBLE);
		prevfr59.setVisibility(View.VISIBLE);
		prevfr60.setVisibility(View.VISIBLE);
		prevfr71.setVisibility(View.VISIBLE);
		prevfr72.setVisibility(View.VISIBLE);
		prevfr73.setVisibility(View.VISIBLE);
		prevfr74.setVisibility(View.VISIBLE);
		prevfr75.setVisibility(View.VISIBLE);
		prevfr76.setVisibility(View.VISIBLE);
		prevfr77.setVisibility(View.VISIBLE);
		prevfr78.setVisibility(View.VISIBLE);
		prevfr79.setVisibility(View.VISIBLE);
		prevfr80.setVisibility(View.VISIBLE);
		prevfr91.setVisibility(View.VISIBLE);
		prevfr92.setVisibility(View.VISIBLE);
		prevfr93.setVisibility(View.VISIBLE);
		prevfr94.setVisibility(View.VISIBLE);
		prevfr95.setVisibility(View.VISIBLE);
		prevfr96.setVisibility(View.VISIBLE);
		prevfr97.setVisibility(View.VISIBLE);
		prevfr98.setVisibility(View.VISIBLE);
		prevfr99.setVisibility(View.VISIBLE);
		prevfr100.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
	}
}
