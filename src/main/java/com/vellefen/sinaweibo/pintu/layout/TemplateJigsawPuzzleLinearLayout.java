/*
 * Builds an image collage at runtime: for a list of two to nine bitmaps it wraps each bitmap in
 * its own ScrollZoomImageView and nests LinearLayouts so the images form rows, columns or grids,
 * with the arrangement picked by a numeric type. Two fields are the shared state: listBitmap
 * supplies the images in order and type selects one arrangement for the given count. setListBitmap
 * only stores the list, while setType stores the type and, when at least two bitmaps are present,
 * clears this view and calls bindLinearLayout, which chooses a builder by the list's size. Each
 * builder creates fresh views, arranges them according to type and, for the types it handles,
 * attaches the result to this view; bindLinearLayout then appends one empty weighted layout.
 * Callers therefore set the list first and the type second, and call setType again to refresh
 * after the list changes.
 */
package com.vellefen.sinaweibo.pintu.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vellefen.sinaweibo.pintu.view.ScrollZoomImageView;

import java.util.List;

/**
 * Acts as the root of the collage; after a rebuild its children are the container made by one
 * builder (when one is added) followed by the empty weight-1 layout from bindLinearLayout. Its own
 * orientation is never set here, so it comes from XML attributes or the LinearLayout default.
 */
public class TemplateJigsawPuzzleLinearLayout extends LinearLayout{
	/**
	 * Images in display order: index 0 goes to image1, index 1 to image2 and so on in every
	 * builder. Only the reference is held, so the list's size at the time of setType decides which
	 * builder runs, and each builder reads exactly indices 0 to size-1. Null until setListBitmap
	 * is called, which setType checks before rebuilding.
	 */
	private List<Bitmap> listBitmap;
	/**
	 * Chooses one arrangement within the current picture count and starts at 1, a value every
	 * builder handles. Valid ranges differ by count: 2, 3, 5, 6 and 7 images accept 1 to 6, 4
	 * images accept 1 to 7, 8 images accept 1, 3 and 4, and init9Pic never reads it. Other values
	 * reach each builder's default branch.
	 */
	private int type = 1;
	
	/**
	 * Constructor used for XML inflation; init runs after super has applied the attributes, so any
	 * padding declared in XML is replaced by zero.
	 */
	public TemplateJigsawPuzzleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Constructor for creating the view in code; no collage appears until setListBitmap and then
	 * setType have been called.
	 */
	public TemplateJigsawPuzzleLinearLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Shared by both constructors so the two creation paths end with the same padding.
	 */
	private void init() {
		// Zero padding lets the collage reach every edge of this view; changing this value insets
		// every template equally, since builders add their containers directly to this view.
		int padding = 0;
		setPadding(padding, padding, padding, padding);
	}
	
	/**
	 * 用来把Bitmap集合绑定到LinearLayout中，动态创建ScrollZoomImageView并设置属性
	 */
	private void bindLinearLayout() {
		// Only setType calls this, and only when the list holds at least two bitmaps. Because each
		// case number equals listBitmap.size(), the builder it selects can index 0 through count-1
		// without running past the end of the list.
		int picCount = listBitmap.size();
		switch(picCount) {
		case 2:
			init2Pic();
			break;
		case 3:
			init3Pic();
			break;
		case 4:
			init4Pic();
			break;
		case 5:
			init5Pic();
			break;
		case 6:
			init6Pic();
			break;
		case 7:
			init7Pic();
			break;
		case 8:
			init8Pic();
			break;
		case 9:
			init9Pic();
			break;
		// A list of more than nine bitmaps lands here, so no collage is built and only the
		// trailing empty layout below is added.
		default:
			break;
		}
        // Appended after whatever the builder attached, as the last child of this view with
        // MATCH_PARENT in both directions and weight 1; when the count is above nine, or a builder
        // from init2Pic to init5Pic met a type it does not handle, this is the only child.
        LinearLayout layout = new LinearLayout(getContext());
        addView(layout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
	}
	
	/**
	 * Builds a fixed three-by-three grid: three horizontal rows stacked in a vertical container,
	 * each row holding three equally weighted images in list order. The type field is never read
	 * here, so every type value produces the same grid.
	 */
	private void init9Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image5 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image6 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image7 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image8 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image9 = new ScrollZoomImageView(getContext());
		// Indices 0 to 8 are in range because bindLinearLayout calls this only when the list holds
		// exactly nine bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		image5.setImageBitmap(listBitmap.get(4));
		image6.setImageBitmap(listBitmap.get(5));
		image7.setImageBitmap(listBitmap.get(6));
		image8.setImageBitmap(listBitmap.get(7));
		image9.setImageBitmap(listBitmap.get(8));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		// The final one-argument addView(linearLayout) reuses these params, since
		// ViewGroup.addView takes a child's existing LayoutParams when none are passed; built with
		// the two-argument constructor they carry weight 0.
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//动态创建 LinearLayout2对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout2 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout3对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout3 = new LinearLayout(getContext());
	
		//动态创建 LinearLayout4对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout4 = new LinearLayout(getContext());
		
		// The vertical outer container stacks the rows top to bottom, and each horizontal row lays
		// its images left to right.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout4.setOrientation(LinearLayout.HORIZONTAL);
		
		//设置第二层LinearLayout的参数
		layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// Each row's weight-1 params must be in place before the plain addView calls further down,
		// which take them from the child; otherwise a vertical LinearLayout would generate its
		// default of MATCH_PARENT width and WRAP_CONTENT height with no weight, and the rows would
		// no longer share the height equally.
		layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
				
		//向layout2中添加ScrollZoomImageView
		layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// All three images in a row carry weight 1, so each takes a third of the row's width.
		layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		
		//向layout3中添加ScrollZoomImageView
		layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		
		//向layout4中添加ScrollZoomImageView
		layout4.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout4.addView(image8, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		layout4.addView(image9, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		
		//向linearLayout中分别添加 layout2 layout3 layout4
		linearLayout.addView(layout2);
		// The vertical container shows children in the order they were added, so the rows run top
		// to bottom as layout2 (images 1 to 3), layout3 (4 to 6) and layout4 (7 to 9).
		linearLayout.addView(layout3);
		linearLayout.addView(layout4);
		
		//TemplateJigsawPuzzleLinearLayout 把linearLayout1 添加进来
		addView(linearLayout);
	}
	
	/**
	 * Builds two lines of four images, image1 to image4 in the first and image5 to image8 in the
	 * second. Types 1 and 3 stack two horizontal rows; type 4 places two vertical columns side by
	 * side. For any other type layout2 and layout3 receive no images and no params, yet both and
	 * the outer container are still added after the switch, so the view shows only empty layouts.
	 */
	private void init8Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image5 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image6 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image7 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image8 = new ScrollZoomImageView(getContext());
		
		// Indices 0 to 7 are in range because this runs only for a list of exactly eight bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		image5.setImageBitmap(listBitmap.get(4));
		image6.setImageBitmap(listBitmap.get(5));
		image7.setImageBitmap(listBitmap.get(6));
		image8.setImageBitmap(listBitmap.get(7));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//动态创建 LinearLayout2对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout2 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout3对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout3 = new LinearLayout(getContext());
		
		// Types 1 and 3 share one body through the stacked case labels; type 4 runs its own body
		// and then continues into default, whose only statement is break, so it ends the same way
		// as a break would.
		switch (type) {
		case 1:
		case 3:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			// Equal weights of 1 give the two rows equal heights; the params are set here because
			// the addView calls after the switch reuse them.
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout3中添加ScrollZoomImageView
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image8, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			break;

		// Same grouping transposed: the outer container is horizontal and each inner layout
		// vertical, so image1 to image4 run down the left column and image5 to image8 down the
		// right one.
		case 4:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout3.setOrientation(LinearLayout.VERTICAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout3中添加ScrollZoomImageView
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image8, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		default:
			break;
		}
		// Runs after the switch for every type; this one-argument form relies on the case having
		// set layout2's and layout3's params, and for types without a case the two layouts get
		// generated defaults instead.
		linearLayout.addView(layout2);
		linearLayout.addView(layout3);
		
		addView(linearLayout);
	}
	
	/**
	 * Seven-image templates. Types 1 and 2 place image1 in a column beside a block of three rows
	 * of two; types 3 and 4 place image1 in a full-width row above or below two rows of three;
	 * type 5 stacks rows of 3, 1 and 3 images and type 6 lines up columns of 3, 1 and 3. The outer
	 * container is added after the switch for every type, so a type without a case adds an empty
	 * container.
	 */
	private void init7Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image5 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image6 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image7 = new ScrollZoomImageView(getContext());
		
		// Indices 0 to 6 are in range because this runs only for a list of exactly seven bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		image5.setImageBitmap(listBitmap.get(4));
		image6.setImageBitmap(listBitmap.get(5));
		image7.setImageBitmap(listBitmap.get(6));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//动态创建 LinearLayout2对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout2 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout3对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout3 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout4对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout4 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout5对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout5 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout6对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout6 = new LinearLayout(getContext());
		// Cases 1 and 2 share the build and cases 3 and 4 share theirs; the nested if statements
		// inside each shared body then decide which child goes first.
		switch (type) {
		case 1:
		case 2:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout3.setOrientation(LinearLayout.VERTICAL);
			
			//设置第三层LinearLayout的参数
			layout4.setOrientation(LinearLayout.HORIZONTAL);
			layout5.setOrientation(LinearLayout.HORIZONTAL);
			layout6.setOrientation(LinearLayout.HORIZONTAL);
			
			// layout2 (image1 alone) gets weight 2 and layout3 (the pairs) weight 1. When the
			// container's width is fixed, LinearLayout starts each MATCH_PARENT child at the full
			// width and takes the overflow back in proportion to weight, so the larger weight ends
			// narrower: across 300px both children measure 300, the 300px excess is removed 2:1,
			// leaving layout2 at 100px and layout3 at 200px.
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// The three rows inside layout3 all carry weight 1, so they split its height equally.
			layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout6.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			// image2 and image3 share the first row inside layout3, image4 and image5 the second,
			// image6 and image7 the third, each pair at weight 1 so every row is split in half.
			layout4.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout5.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout5.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout6.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout6.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// layout3 is filled with its rows before it joins the outer container; the order of
			// these three calls sets the rows top to bottom.
			layout3.addView(layout4);
			layout3.addView(layout5);
			layout3.addView(layout6);
			
			// Insertion order is the only difference between types 1 and 2: type 1 adds the image1
			// column first so it sits on the left, type 2 adds the block of pairs first so image1
			// ends up on the right.
			if (type == 1) {
				linearLayout.addView(layout2);
				linearLayout.addView(layout3);
			}else if (type == 2) {
				linearLayout.addView(layout3);
				linearLayout.addView(layout2);
			}
			break;
		// Types 3 and 4 turn the split vertical: image1 fills a full-width row in layout2, and
		// layout3 stacks a row of image2 to image4 over a row of image5 to image7.
		case 3:
		case 4:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setOrientation(LinearLayout.VERTICAL);
			
			//设置第三层LinearLayout的参数
			layout4.setOrientation(LinearLayout.HORIZONTAL);
			layout5.setOrientation(LinearLayout.HORIZONTAL);
			
			// Same 2-to-1 weighting as types 1 and 2, now applied to heights, so under the same
			// MATCH_PARENT weight rule the image1 row ends up the shorter part.
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			// image2, image3 and image4 share layout4 at weight 1 each, so the first row of three
			// is split into equal thirds, and layout5 below does the same for image5 to image7.
			layout4.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout5.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout5.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout5.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout3.addView(layout4);
			layout3.addView(layout5);
			
			// Type 3 adds the image1 row first, putting it on top; type 4 adds the two rows of
			// three first, putting image1 at the bottom.
			if (type == 3) {
				linearLayout.addView(layout2);
				linearLayout.addView(layout3);
			}else if (type == 4) {
				linearLayout.addView(layout3);
				linearLayout.addView(layout2);
			}
			break;
		// Three equal rows: image1 to image3 on top, image4 alone across the middle row, image5 to
		// image7 at the bottom.
		case 5:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout4.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout2);
			linearLayout.addView(layout3);
			linearLayout.addView(layout4);
			break;
		// The 3-1-3 split as columns: the outer container is horizontal and each inner layout
		// vertical, so image4 alone fills the middle column between two columns of three.
		case 6:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout3.setOrientation(LinearLayout.VERTICAL);
			layout4.setOrientation(LinearLayout.VERTICAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout2);
			linearLayout.addView(layout3);
			linearLayout.addView(layout4);
			break;
		default:
			break;
		}
		
		// Runs for every type, including those without a case, which leave the container empty but
		// still attached.
		addView(linearLayout);
	}
	
	/**
	 * Six-image templates. Types 1 and 2 are two rows or two columns of three; types 3 and 4
	 * replace the first row with image1 beside a stacked pair of image2 and image3; types 5 and 6
	 * are two rows of three with unequal heights. layout2 and layout3 are added after the switch,
	 * so a type without a case adds the container holding two empty layouts.
	 */
	private void init6Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image5 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image6 = new ScrollZoomImageView(getContext());
		
		// Indices 0 to 5 are in range because this runs only for a list of exactly six bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		image5.setImageBitmap(listBitmap.get(4));
		image6.setImageBitmap(listBitmap.get(5));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//动态创建 LinearLayout2对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout2 = new LinearLayout(getContext());
		
		//动态创建 LinearLayout3对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout layout3 = new LinearLayout(getContext());
		
		// layout2 and layout3 get their orientation and params inside each case rather than once
		// before the switch, because both differ from type to type.
		switch (type) {
		case 1:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			
			// layout3 repeats layout2's setup for image4 to image6, giving two equal-height rows
			// of three.
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			break;
		case 2:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			
			// Type 2 transposes type 1: the outer container is horizontal and both inner layouts
			// vertical, so image1 to image3 form the left column and image4 to image6 the right.
			layout3.setOrientation(LinearLayout.VERTICAL);
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			break;
		// Braces give this case its own scope so layout4 can be declared again in case 4; without
		// them both declarations would share the switch block's scope and could not use the same
		// name.
		case 3: {
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//第一行右侧竖排两张图
			LinearLayout layout4 = new LinearLayout(getContext());
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			// layout4 receives no setLayoutParams call of its own; its weight-2 params are
			// supplied by the addView that puts it into layout2.
			layout4.setOrientation(LinearLayout.VERTICAL);
			layout4.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			// Inside layout2 image1 carries weight 1 and the pair column weight 2, so by the
			// MATCH_PARENT weight rule described in init7Pic image1 takes the wider share, two
			// thirds of the row in a fixed width.
			layout2.addView(layout4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			// Row weights are 1 for layout2 and 2 for layout3, so under the same rule the first
			// row, holding image1 and the pair, is the taller one.
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//向layout3中添加ScrollZoomImageView
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			break;
		}
		// Type 4 mirrors type 3 by insertion order: the pair column goes into layout2 before
		// image1, so the stacked pair sits on the left and image1 on the right, with the same
		// weights as type 3.
		case 4: {
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//第一行左侧竖排两张图
			LinearLayout layout4 = new LinearLayout(getContext());
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.setOrientation(LinearLayout.VERTICAL);
			layout4.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout4.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(layout4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//向layout3中添加ScrollZoomImageView
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			break;
		}
		// Types 5 and 6 are both two rows of three; type 5 weights the rows 1 and 2 and type 6
		// weights them 2 and 1, so the two rows trade heights between the types.
		case 5:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			break;
		case 6:
			//设置第一层LinearLayout的参数
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//设置第二层LinearLayout的参数
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//向layout2中添加ScrollZoomImageView
			layout2.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout2.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout3.addView(image6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			break;
		default:
			break;
		}
		
		// Shared tail for every type; each case must have given layout2 and layout3 their params
		// beforehand, because these one-argument addView calls reuse them.
		linearLayout.addView(layout2);
		linearLayout.addView(layout3);
		addView(linearLayout);
			
	}
	
	/**
	 * Five-image templates that pair a line of three with a line of two: types 1 and 2 as columns
	 * with the three-image column first or second, types 3 and 4 as rows with the three-image row
	 * on top or below, types 5 and 6 as a row of two unequal images above a row of three. Every
	 * case attaches its own container, so a type without a case attaches nothing.
	 */
	private void init5Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image5 = new ScrollZoomImageView(getContext());
		
		// Indices 0 to 4 are in range because this runs only for a list of exactly five bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		image5.setImageBitmap(listBitmap.get(4));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The cases have no braces and so share the switch block's scope, which is why each one
		// declares differently named inner layouts such as layout11, layout21 and layout31.
		switch (type) {
		case 1:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout11 = new LinearLayout(getContext());
			layout11.setOrientation(LinearLayout.VERTICAL);
			// The three-image column gets weight 2 and the two-image column weight 1; under the
			// MATCH_PARENT weight rule described in init7Pic the three-image column is the
			// narrower one.
			layout11.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout11.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout11.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout11.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二列图片放到此
			LinearLayout layout12 = new LinearLayout(getContext());
			layout12.setOrientation(LinearLayout.VERTICAL);
			layout12.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout12.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout12.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout11);
			linearLayout.addView(layout12);
			addView(linearLayout);
			break;
		case 2:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout21 = new LinearLayout(getContext());
			layout21.setOrientation(LinearLayout.VERTICAL);
			layout21.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout21.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二列图片放到此
			LinearLayout layout22 = new LinearLayout(getContext());
			layout22.setOrientation(LinearLayout.VERTICAL);
			layout22.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout22.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout22.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// Type 2 adds the two-image column first, so it lands on the left and the three-image
			// column on the right.
			linearLayout.addView(layout22);
			linearLayout.addView(layout21);
			addView(linearLayout);
			break;
		case 3:
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//第一行3张图
			LinearLayout layout31 = new LinearLayout(getContext());
			layout31.setOrientation(LinearLayout.HORIZONTAL);
			// The three-image row gets weight 2 and the two-image row weight 1, the same pairing
			// as types 1 and 2 applied to heights.
			layout31.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout31.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout31.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout31.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二行图片放到此
			LinearLayout layout32 = new LinearLayout(getContext());
			layout32.setOrientation(LinearLayout.HORIZONTAL);
			layout32.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout32.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout32.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout31);
			linearLayout.addView(layout32);
			addView(linearLayout);
			break;
		case 4:
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//3张图的一行
			LinearLayout layout41 = new LinearLayout(getContext());
			layout41.setOrientation(LinearLayout.HORIZONTAL);
			layout41.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout41.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout41.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout41.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//2张图的一行
			LinearLayout layout42 = new LinearLayout(getContext());
			layout42.setOrientation(LinearLayout.HORIZONTAL);
			layout42.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout42.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout42.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// Type 4 adds the two-image row first, putting image4 and image5 on top of image1 to
			// image3.
			linearLayout.addView(layout42);
			linearLayout.addView(layout41);
			addView(linearLayout);
			
			break;
		case 5:
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//第一行2张图
			LinearLayout layout51 = new LinearLayout(getContext());
			layout51.setOrientation(LinearLayout.HORIZONTAL);
			layout51.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			layout51.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			// Within the top row image1 has weight 1 and image2 weight 2, so the two images share
			// the row unequally; layout52 below holds the three remaining images at equal weights.
			layout51.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			
			//第二行图片放到此
			LinearLayout layout52 = new LinearLayout(getContext());
			layout52.setOrientation(LinearLayout.HORIZONTAL);
			layout52.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout52.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout52.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout52.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout51);
			linearLayout.addView(layout52);
			addView(linearLayout);
			
			break;
		case 6:
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			//第一行2张图
			LinearLayout layout61 = new LinearLayout(getContext());
			layout61.setOrientation(LinearLayout.HORIZONTAL);
			layout61.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// Type 6 swaps the top-row weights of type 5, giving image1 weight 2 and image2 weight
			// 1, so the two images trade widths.
			layout61.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout61.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二行图片放到此
			LinearLayout layout62 = new LinearLayout(getContext());
			layout62.setOrientation(LinearLayout.HORIZONTAL);
			layout62.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout62.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout62.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout62.addView(image5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout61);
			linearLayout.addView(layout62);
			addView(linearLayout);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Four-image templates: a two-by-two grid (1), a column of three beside a single image on the
	 * right or left (2, 3), a row of three above or below a single-image row (4, 5), four equal
	 * rows (6) or four equal columns (7). Each case attaches its own container, so a type without
	 * a case attaches nothing.
	 */
	private void init4Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image4 = new ScrollZoomImageView(getContext());
		// Indices 0 to 3 are in range because this runs only for a list of exactly four bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		image4.setImageBitmap(listBitmap.get(3));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		switch (type) {
		case 1:
			// Two rows of two, all at weight 1, so each image gets a quarter of the area.
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			LinearLayout layout11 = new LinearLayout(getContext());
			layout11.setOrientation(LinearLayout.HORIZONTAL);
			layout11.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//把1 2 图片放到layout11里
			layout11.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout11.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二行图片放到此
			LinearLayout layout12 = new LinearLayout(getContext());
			layout12.setOrientation(LinearLayout.HORIZONTAL);
			layout12.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//把 3 4 图片放到layout12里
			layout12.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout12.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout11);
			linearLayout.addView(layout12);
			addView(linearLayout);
			break;
		case 2:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout21 = new LinearLayout(getContext());
			layout21.setOrientation(LinearLayout.VERTICAL);
			// The three-image column takes weight 2 and the single-image column weight 1, so the
			// MATCH_PARENT weight rule makes the three-image column the narrower part.
			layout21.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//把3个图片放到此，满足 1:1:1
			layout21.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//第二列图片放到此
			LinearLayout layout22 = new LinearLayout(getContext());
			layout22.setOrientation(LinearLayout.VERTICAL);
			// layout22 holds only image4, added with MATCH_PARENT and no weight; as the only child
			// it still fills the whole column.
			layout22.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//把1个图片放到此
			layout22.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			linearLayout.addView(layout21);
			linearLayout.addView(layout22);
			addView(linearLayout);
			break;
		case 3:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout31 = new LinearLayout(getContext());
			layout31.setOrientation(LinearLayout.VERTICAL);
			layout31.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			//把3个图片放到此，满足 1:1:1
			layout31.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout31.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout31.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//1张图片的一列放到此
			LinearLayout layout32 = new LinearLayout(getContext());
			layout32.setOrientation(LinearLayout.VERTICAL);
			layout32.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			//把1个图片放到此
			layout32.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// Type 3 adds the single-image column first, so image4 sits on the left of the column
			// of three.
			linearLayout.addView(layout32);
			linearLayout.addView(layout31);
			addView(linearLayout);
			break;
		case 4:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			LinearLayout layout41 = new LinearLayout(getContext());
			layout41.setOrientation(LinearLayout.HORIZONTAL);
			// Row weights 2 for the three-image row and 1 for the image4 row, the column split of
			// type 2 turned into rows.
			layout41.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout41.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout41.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout41.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			LinearLayout layout42 = new LinearLayout(getContext());
			layout42.setOrientation(LinearLayout.HORIZONTAL);
			layout42.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout42.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			linearLayout.addView(layout41);
			linearLayout.addView(layout42);
			addView(linearLayout);
			break;
		case 5:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			LinearLayout layout51 = new LinearLayout(getContext());
			layout51.setOrientation(LinearLayout.HORIZONTAL);
			layout51.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			layout51.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout51.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout51.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			LinearLayout layout52 = new LinearLayout(getContext());
			layout52.setOrientation(LinearLayout.HORIZONTAL);
			layout52.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout52.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// Type 5 adds the image4 row first, so the single image sits above the row of three.
			linearLayout.addView(layout52);
			linearLayout.addView(layout51);
			addView(linearLayout);
			break;
		// Types 6 and 7 skip inner layouts and add all four images straight to the container at
		// weight 1, so each gets a quarter of the height or the width.
		case 6:// 1:1:1:1
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			addView(linearLayout);
			break;
		case 7:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//两边拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			linearLayout.addView(image4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
			addView(linearLayout);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Three-image templates: three rows (1), three columns (2), a column of image1 and image2
	 * beside image3 on the right or left (3, 4), or a row of image1 and image2 with image3 in a
	 * row below or above (5, 6). Every weight here is 1, so every split is even; a type without a
	 * case attaches nothing.
	 */
	private void init3Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image3 = new ScrollZoomImageView(getContext());
		// Indices 0 to 2 are in range because this runs only for a list of exactly three bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		image3.setImageBitmap(listBitmap.get(2));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		switch (type) {
		case 1:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 2:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//两边拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 3:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// layout21 stacks image1 over image2 at equal weights, and layout22 holds image3 alone
			// as the second column.
			LinearLayout layout21 = new LinearLayout(getContext());
			layout21.setOrientation(LinearLayout.VERTICAL);
			layout21.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout21.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			LinearLayout layout22 = new LinearLayout(getContext());
			layout22.setOrientation(LinearLayout.VERTICAL);
			layout22.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout22.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout21);
			linearLayout.addView(layout22);
			addView(linearLayout);
			break;
		case 4:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout layout11 = new LinearLayout(getContext());
			layout11.setOrientation(LinearLayout.VERTICAL);
			layout11.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout11.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout11.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			LinearLayout layout12 = new LinearLayout(getContext());
			layout12.setOrientation(LinearLayout.VERTICAL);
			layout12.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout12.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// Type 4 adds the image3 column first, putting it on the left of the stacked pair.
			linearLayout.addView(layout12);
			linearLayout.addView(layout11);
			addView(linearLayout);
			break;
		case 5:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			LinearLayout layout51 = new LinearLayout(getContext());
			layout51.setOrientation(LinearLayout.HORIZONTAL);
			layout51.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout51.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout51.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			LinearLayout layout52 = new LinearLayout(getContext());
			// layout52 holds only image3, so its vertical orientation has no visible effect; the
			// row it forms spans the full width.
			layout52.setOrientation(LinearLayout.VERTICAL);
			layout52.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout52.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			linearLayout.addView(layout51);
			linearLayout.addView(layout52);
			addView(linearLayout);
			break;
		case 6:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			LinearLayout layout61 = new LinearLayout(getContext());
			layout61.setOrientation(LinearLayout.HORIZONTAL);
			layout61.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout61.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout61.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			LinearLayout layout62 = new LinearLayout(getContext());
			layout62.setOrientation(LinearLayout.VERTICAL);
			layout62.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			layout62.addView(image3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			
			// Type 6 adds the image3 row first, putting it above the row of image1 and image2.
			linearLayout.addView(layout62);
			linearLayout.addView(layout61);
			addView(linearLayout);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two-image templates: stacked (1, 3, 4) or side by side (2, 5, 6). Types 1 and 2 split
	 * evenly; types 3 to 6 weight one image 2 and the other 1, so by the MATCH_PARENT weight rule
	 * the weight-2 image is the smaller one, for example 100px of a 300px height for image1 in
	 * type 3. A type without a case attaches nothing.
	 */
	private void init2Pic() {
		ScrollZoomImageView image1 = new ScrollZoomImageView(getContext());
		ScrollZoomImageView image2 = new ScrollZoomImageView(getContext());
		// Indices 0 and 1 are in range because this runs only for a list of exactly two bitmaps.
		image1.setImageBitmap(listBitmap.get(0));
		image2.setImageBitmap(listBitmap.get(1));
		
		//动态创建 LinearLayout1对象，并向其内部添加所需要的ScrollZoomImageView
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		switch (type) {
		case 1:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 2:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//两边拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 3:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			// image1 weight 2, image2 weight 1 in a vertical split; type 4 below reverses the
			// weights.
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 4:
			linearLayout.setOrientation(LinearLayout.VERTICAL);//上下拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			addView(linearLayout);
			break;
		case 5:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//两边拼接
			// The same 2-to-1 weighting as type 3, applied to widths because the container is
			// horizontal; type 6 reverses it.
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addView(linearLayout);
			break;
		case 6:
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//两边拼接
			linearLayout.addView(image1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			linearLayout.addView(image2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
			addView(linearLayout);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the last value passed to setType, or 1 if none was; it says nothing about whether
	 * the current picture count supports that value.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Stores the type and rebuilds at once only when a list of at least two bitmaps is present;
	 * otherwise the value is kept for the next rebuild, which only another setType call can start.
	 * Since it removes and adds child views, it belongs on the thread that owns this view
	 * hierarchy, normally the UI thread.
	 */
	public void setType(int type) {
		this.type = type;
		// A null list is skipped rather than dereferenced, and a single-bitmap list is never laid
		// out.
		if (listBitmap != null && listBitmap.size()>=2) {
			// Clearing first matters because every builder creates fresh views and appends them;
			// without it each call would stack a new collage and another trailing layout after the
			// old ones.
			this.removeAllViews();
			this.removeAllViewsInLayout();
			// Rebuilds from the current listBitmap contents, so changes made to the list since the
			// last call appear now.
			bindLinearLayout();
		}
	}
	
	/**
	 * Returns the stored list reference as given to setListBitmap, or null if none was set.
	 */
	public List<Bitmap> getListBitmap() {
		return listBitmap;
	}

	/**
	 * Only stores the reference and triggers no rebuild, so callers follow it with setType, even
	 * with the unchanged type, to show the new images; later edits to the list likewise show only
	 * after the next setType call.
	 */
	public void setListBitmap(List<Bitmap> listBitmap) {
		this.listBitmap = listBitmap;
	}
}
