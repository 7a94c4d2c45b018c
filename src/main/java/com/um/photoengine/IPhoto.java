/*
 * Declares an image-processing engine's contract and the value types it exchanges: operation
 * codes, the OpConfig operation description, picture layers and results. OpConfig normalizes
 * caller input when it is built, and its subtype code is what UMPhotoJNI hands to native code.
 * PicLayer carries one layer's bitmap or text plus display parameters; ResetParam defines the
 * defaults and Recycle frees the bitmap.
 */
package com.um.photoengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public interface IPhoto {
	public final boolean D = false;
	public final int CBEvent_Success = 0;
	public final int CBEvent_Error   = -1;

	public enum OpType
	{
		eTypeNone(0),
		eTypeEffect(1),
		eTypeEditor(2),
		eTypeWarp(3),
		eTypePreview(4),
		eTypeCommit(5),
		eTypeCancel(6),
		eTypeUpdate(7),
		eTypeRevert(8),;
    	
    	/**
    	 * Integer code for each operation kind, exposed through getValue.
    	 */
    	private int value = 0;  

        private OpType(int value) {
            this.value = value;  
        }  

        public int getValue() 
        {  
            return value;  
        }   
	};
	
	public enum OpSubType
	{
		/**
		 * Codes fall into the ranges 0, 11-13, 50-55, 101-106, 201-213 and 501-520, grouped as the
		 * name prefixes show.
		 */
		eSubTypeNone(0),	
			
		eSubTypePreviewNormal(11),
		eSubTypePreviewScale(12),	
		eSubTypePreviewFit(13),		
			
		eSubTypeWarpRevert(50),		
		eSubTypeWarpMove(51),		
		eSubTypeWarpThin(52),			
		eSubTypeWarpGrow(53),			
		eSubTypeWarpSwirlL(54),    	
		eSubTypeWarpSwirlR(55),		
			
		eSubTypeEditorRotate(101),	
		eSubTypeEditorScale(102),	
		eSubTypeEditorMove(103),	
		eSubTypeEditorPostRSM(104),	
		eSubTypeEditorSetRSM(105),	
		eSubTypeEditorCut(106),		
			
		eSubTypeEffectAlpha(201), 	
		eSubTypeEffectLight(202), 	
		eSubTypeEffectContrast(203),	
		eSubTypeEffectSaturation(204),
		eSubTypeEffectGray(205),		
		eSubTypeEffectBlur(206), 		
		eSubTypeEffectMirror(207),  	
		eSubTypeEffectSharpen(208),	
		eSubTypeEffectMosaic(209),	
		eSubTypeEffectTiltShift(210),	
		eSubTypeEffectOneColor(211),	
		eSubTypeEffectSketch(212),	
		eSubTypeEffectCopyAlpha(213),	
			
		eSubTypeEffectHDR(501),			
		eSubTypeEffectOldTime(502),	
		eSubTypeEffectLightElegant(503),
		eSubTypeEffectSunny(504),	
		eSubTypeEffectBuildingShade(505),
		eSubTypeEffectReverseImg(506),	
		eSubTypeEffectPhotoInTime(507),
		eSubTypeEffectMetering(508),	
		eSubTypeEffectLomo(509),		
		eSubTypeEffectSunshine(510),
		eSubTypeEffectSketchEx(511),
		eSubTypeEffectColorSketch(512),
		eSubTypeEffectColorSketchLayer(513), 
		eSubTypeEffectCoarseCloth(514), 
		eSubTypeEffectBeautify(515),
		eSubTypeEffectWatercolour(516),
		eSubTypeEffectChinesePainting(517),
		eSubTypeEffectGraySketch(518),
		eSubTypeEffectColorSketchEx(519),
		eSubTypeEffectCartoonSketch(520),;
    	
    	/**
    	 * UMPhotoJNI passes this code to native processing as JNIOpConfig.opSubValue.
    	 */
    	private int value = 0;  

        private OpSubType(int value) {
            this.value = value;  
        }  

        public int getValue() {  
            return value;  
        }	
	};

	/**
	 * Describes one operation through several fields: kind, subtype and target layer; a rectangle
	 * stored as corners x1,y1 to x2,y2; four float arguments; and an object array whose first
	 * element can carry extra input, such as a mask InputStream for UMPhotoJNI.
	 */
	class OpConfig {
		OpType opType;			// 操作类型
		OpSubType opSubType;	// 子类型
		int layerId;

		float arg1;
		float arg2;
		float arg3;
		float arg4;
		Object[] arg5;
		
		int x1;
		int y1;
		int x2;
		int y2;

		public OpConfig (
				OpType opType,
				OpSubType opSubType,
				int layerId,
				Rect rtAera,
				float arg1,
				float arg2,
				float arg3,
				float arg4,
				Object arg5) {
			// The single object is wrapped in a one-element array, even when it is null.
			Init(opType, opSubType, layerId, rtAera, 
					arg1,
					arg2,
					arg3,
					arg4,
					new Object[]{arg5});
		}
		
		public OpConfig(OpType opType,OpSubType opSubType,int layerId,Rect rtAera,float arg1,float arg2) {
			
			// No object argument is given here, so arg5 stays null and the native side receives
			// none.
			Init(opType, opSubType, layerId, rtAera, arg1,arg2,0f,0f,null);
		}

		public OpConfig(OpType opType,OpSubType opSubType,Object arg5) {
			Init(opType, opSubType, 0, null, 0f,0f,0f,0f,new Object[]{arg5});
		}
		
		public OpConfig(OpType opType) {
			Init(opType, OpSubType.eSubTypeNone, 0, null, 0f,0f,0f,0f,null);
		}
		
		public OpConfig(OpType opType,OpSubType opSubType) {
			Init(opType, opSubType, 0, null, 0f,0f,0f,0f,null);
		}
		
		/**
		 * JNIOpConfig forwards only the first element, so layerMask never reaches native code.
		 */
		public OpConfig(OpType opType, OpSubType opSubType, Object mask, Object layerMask) {
			Object[] objTemp = new Object[2];
			objTemp[0] = mask;
			objTemp[1] = layerMask;
			Init(opType, opSubType, 0, null, 0f, 0f, 0f, 0f, objTemp);
		}
		
		private void Init(OpType opType,OpSubType opSubType,int layerId,Rect rtAera,
				float arg1,
				float arg2,
				float arg3,
				float arg4,
				Object[] arg5) {
			
			Rect rectnew;
			if(rtAera!= null ) {
				rectnew = rtAera;
			}else {
				// A missing rectangle is recorded as all-zero corners.
				rectnew = new Rect(0,0,0,0);
			}
			
			// Null kinds fall back to the None values, so later getValue calls never see null.
			this.opType = opType==null?OpType.eTypeNone:opType;
			this.opSubType = opSubType==null?OpSubType.eSubTypeNone:opSubType;
			// Layer ids outside 0-4 become 0: for example, 7 turns into 0, while 4 (layerAll) is
			// kept.
			this.layerId = (layerId<0||layerId>4)?0:layerId;
			
			x1 = rectnew.left;
			y1 = rectnew.top;
			x2 = rectnew.right;
			y2 = rectnew.bottom;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.arg3 = arg3;
			this.arg4 = arg4;
			this.arg5 = arg5;
			// Sets opSubValue to the subtype's code at build time; a later setter call changes
			// only this field, not opSubType.
			this.setOpSubValue(this.opSubType.getValue());
		}
		
		protected void DumpOpCfg() {
			// Logs the type, subtype, layer, corners and float arguments under the tag OP; arg5 is
			// not printed.
			Log.d("OP", opType.toString() + ":" + opSubType.toString() + " Layer:"+ layerId);
			Log.d("OP", "Rect:[" + x1 + "," +y1 +"]" + 
					"["+ x2 + "," + y2 +"]" + 
					"[" + arg1 + "]" +
					"[" + arg2 + "]" +
					"[" + arg3 + "]" +
					"[" + arg4 + "]");
		}
		private int opSubValue;
		public int getOpSubValue() {
			return opSubValue;
		}
		public void setOpSubValue(int opSubValue) {
			this.opSubValue = opSubValue;
		}
	};
	/**
	 * Result of processing: preview and composed bitmaps, plus access to each layer by id.
	 */
	@SuppressWarnings("hiding")
	public abstract class OpResult {
		public abstract Bitmap GetPreviewBMP();
		public abstract Bitmap GetComposeBMP();
		public abstract PicLayer GetPicLayer(int Layer);
	};
	
	public class PicLayer {
		/**
		 * layerAll is 4, the top of the 0-4 range that OpConfig accepts.
		 */
		public static final int layerAll 	= 4;
		public static final int layer3 		= 3;
		public static final int layer2 		= 2;
		public static final int layer1 		= 1;
		public static final int layerMain	= 0;
		// layer id
		public int id;
		public Bitmap bitMap;
		public String text;
		// paramter
		public int alpha;
		public int offsetX;
		public int offsetY;
		public float scaleX;
		public float scaleY;
		public int rotateD;
		public float saturation; // 饱和度
		public float contrast; 	// 对比度
		public float light; 		// 亮度
		public int color;		//text color
		public int textsize;		//text size 
		
		public PicLayer(int layerId, Bitmap bmp) {
			this.id = layerId;
			this.bitMap = bmp;
			// ResetParam leaves id, bitMap and text untouched, so it can run after they are set.
			this.ResetParam();
		}
		
		public PicLayer(int layerId, String text) {
			this.ResetParam();
			this.id = layerId;
			this.text = text;
		}
		public PicLayer(int layerId, String text , int color , int ts, int offsetx, int offsety) {
			// Defaults are applied first so that the explicit color, text size and offsets
			// override them.
			this.ResetParam();
			this.id = layerId;
			this.text = text;
			textsize = ts;
			this.color = color;
			this.offsetX = offsetx;
			this.offsetY = offsety;
		}

		public PicLayer(PicLayer src, boolean deepCopy) {
			this.id = src.id;
			// A deep copy makes a new mutable ARGB_8888 bitmap; otherwise both layers share one
			// bitmap, and Recycle on either frees it for both.
			this.bitMap = deepCopy ? (src.bitMap!=null?src.bitMap.copy(Bitmap.Config.ARGB_8888, true):null) : src.bitMap;
			this.text = src.text;
			this.alpha = src.alpha;
			this.offsetX = src.offsetX;
			this.offsetY = src.offsetY;
			this.scaleX = src.scaleX;
			this.scaleY = src.scaleY;
			this.rotateD = src.rotateD;
			this.saturation = src.saturation;
			this.contrast = src.contrast;
			this.light = src.light;
			this.color = src.color;
			this.textsize = src.textsize;
		}

		public void ResetParam() {
			// Defaults are full alpha 255, no offset, unit scale, no rotation, zero adjustments
			// and text size 22.
			this.alpha		= 255;
			this.offsetX	= 0;
			this.offsetY	= 0;
			this.scaleX		= 1.0f;
			this.scaleY		= 1.0f;
			this.rotateD	= 0;
			this.saturation	= 0.0f;
			this.contrast 	= 0.0f;
			this.light		= 0.0f;
			this.color = 0xFF808080;
			this.textsize = 22;
		}

		public void Recycle() {
			// Recycles the bitmap, which must not be drawn afterwards, then drops the reference;
			// id and text are kept.
			if (this.bitMap != null) {
				this.bitMap.recycle();
			}
			this.bitMap = null;
			this.ResetParam();
			
		}
	};
	
	public void AddPicLayer(PicLayer Layer);
	public void RemovePicLayer(int LayerID);

	public void BeginProcessImage(OpConfig config);
	public OpResult EndProcessImage();
	public PicLayer GetPicLayer(int Layer);
};
