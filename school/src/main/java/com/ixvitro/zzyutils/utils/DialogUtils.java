/*
 * Builds and shows Android dialogs whose button or item taps are reported by posting a Message to
 * the caller's Handler. Message.what is one of the constants below, which identifies both the
 * dialog type and the button. Message.obj is either the caller's first optional Bundle or a new
 * one that, for choice dialogs, holds the selection under "value". Every method shows its dialog
 * at once and returns before any tap; the two progress variants return the dialog so the caller
 * can update or close it, for instance through dismissDialog.
 */
package com.ixvitro.zzyutils.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class DialogUtils {

	//Message.what codes sent to the handler
	public static final int TWO_CHOICE_DIALOG_500_Left = 500;
	public static final int  TWO_CHOICE_DIALOG_501_Right = 501;
	public static final int THREE_CHOICE_DIALOG_502_Left = 502;
	public static final int THREE_CHOICE_DIALOG_503_Middle = 503;
	public static final int THREE_CHOICE_DIALOG_504_Right = 504;
	public static final int SINGLE_CHOICE_DIALOG_505_Left = 505;
	public static final int SINGLE_CHOICE_DIALOG_506_Right = 506;
	public static final int SINGLE_CHOICE_LIST_DIALOG_507_Right = 507;
	public static final int MUTI_CHOICE_DIALOG_508_Left = 508;
	public static final int MUTI_CHOICE_DIALOG_509_Right = 509;

	
	//非多选
	public static void twoChoiceDialog(final Handler mHandler,
										String title, String yes, String no,
										Context context,final Bundle... bundles) {  
	     // The "yes" text goes on the positive button (500) and "no" on the negative button (501);
	     // obj is the first Bundle or null, and no selection is added.
	     AlertDialog.Builder builder = new AlertDialog.Builder(context);    
	     builder.setTitle(title);
	     builder.setPositiveButton(yes, new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		  Message msg = mHandler.obtainMessage();
	    		  msg.what = TWO_CHOICE_DIALOG_500_Left;
	    		  // With no Bundle arguments the varargs array is empty rather than null, so the
	    		  // length check is what yields null here.
	    		  msg.obj = bundles!= null &&bundles.length>0 ? bundles[0]:null;
	    		  mHandler.sendMessage(msg);
	    	 } 
	    	 });     
	     builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		 Message msg = mHandler.obtainMessage();
	    		 msg.what = TWO_CHOICE_DIALOG_501_Right;
	    		 msg.obj = bundles!= null &&bundles.length>0 ? bundles[0]:null;
	    		 mHandler.sendMessage(msg);
	    	 } 
	    	 });
	     builder.create().show();    
	}
	
	/**
	 * Parameters come in the order left, right, middle, but the buttons are positive = left (502),
	 * neutral = middle (503) and negative = right (504); obj is the first Bundle or null.
	 */
	public static void twoThreeDialog(final Handler mHandler,
										String title,
										String left,
										String right,
										String middle,
										Context context,Bundle... bundles) {  
	     AlertDialog.Builder builder = new AlertDialog.Builder(context);    
	     builder.setTitle(title);
	     builder.setPositiveButton(left, new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		  Message msg = mHandler.obtainMessage();
	    		  msg.what = THREE_CHOICE_DIALOG_502_Left;
	    		  msg.obj = bundles!= null &&bundles.length>0 ? bundles[0]:null;
	    		  mHandler.sendMessage(msg);
	    	 } 
	    	 });     
	     builder.setNeutralButton(middle, new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		 Message msg = mHandler.obtainMessage();
	    		 msg.what = THREE_CHOICE_DIALOG_503_Middle;
	    		 msg.obj = bundles!= null &&bundles.length>0 ? bundles[0]:null;
	    		 mHandler.sendMessage(msg);
	    	 } 
	    	 });
	     builder.setNegativeButton(right, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int whichButton) {
		    		 Message msg = mHandler.obtainMessage();
		    		 msg.what = THREE_CHOICE_DIALOG_504_Right;
		    		 msg.obj = bundles!= null &&bundles.length>0 ? bundles[0]:null;
		    		 mHandler.sendMessage(msg);
		    	 } 
	    	 });
	     builder.create().show();    
	}
	
	/**
	 * One Bundle is shared by the item listener and both buttons, so "value" always holds the most
	 * recent selection and both buttons send that same object, told apart only by 505 or 506.
	 * Example: items {"A","B","C"} with checkPostion 1 starts with "B"; tapping "C" and then the
	 * left button sends 505 with value "C".
	 */
	public static void singleChooseDialog(int iconId,
									final String[] items, 
									int checkPostion, 
									final Handler mHandler,
									String title,
									String left,
									String right,
									final Context context, final Bundle... bundles) {
		// A Bundle passed in by the caller is changed in place; if checkPostion is out of range
		// (such as -1) and nothing is tapped, any "value" it already held is what gets sent.
		final Bundle bundle =  bundles!= null &&bundles.length>0 ? bundles[0]:new Bundle();
		// The item preselected by checkPostion is the value until the user taps another one.
		if (checkPostion >= 0 && checkPostion < items.length) {
			bundle.putString("value", items[checkPostion]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);    
	     builder.setIcon(iconId);  
	     builder.setTitle(title); 
	     builder.setSingleChoiceItems(items, checkPostion, new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) { 
	    		 // Each tap overwrites "value".
	    		 bundle.putString("value", items[whichButton]);   
	    	 } 
	    	 });     
	     builder.setPositiveButton(left, new DialogInterface.OnClickListener() { 
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		  Message msg = mHandler.obtainMessage();
	    		  msg.what = SINGLE_CHOICE_DIALOG_505_Left;
	    		  msg.obj = bundle;
	    		  mHandler.sendMessage(msg);
	    	 } 
	    	 });     
	     builder.setNegativeButton(right, new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		 Message msg = mHandler.obtainMessage();
	    		 msg.what = SINGLE_CHOICE_DIALOG_506_Right;
	    		 msg.obj = bundle;
	    		 mHandler.sendMessage(msg);
	    	 } 
	    	 });
	     builder.create().show();
	
	}
	
	/**
	 * Plain list without buttons: a tap on an item sends 507 with that item's text as "value". A
	 * new Bundle is made per tap unless the caller supplied one, in which case that Bundle is
	 * reused and overwritten.
	 */
	public static void singleChoiceListDialog(String title,final String[] str,
			Context context,final Handler mHandler, final Bundle... bundles) {  
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title);  
		b.setItems(str, new DialogInterface.OnClickListener() {  
	    	public void onClick(DialogInterface dialog, int which) {
	    		Bundle bundle = bundles!= null &&bundles.length>0 ? bundles[0]:new Bundle();
	    		bundle.putString("value", str[which]);   
	    		Message msg = mHandler.obtainMessage();
	    		msg.what = SINGLE_CHOICE_LIST_DIALOG_507_Right;
	    		msg.obj = bundle;
	    		mHandler.sendMessage(msg);
	    	}; });  
		b.create().show(); 
	}
	
	/**
	 * Horizontal bar running from 0 to maxPro. Both button listeners do nothing beyond the
	 * dialog's own button handling, and mHandler receives no messages. The result is typed as
	 * Dialog, so setting progress requires casting it back to ProgressDialog.
	 */
	public static Dialog progressDialog(int iconId,final Handler mHandler,
									String title,
									int maxPro,
									String left,String right,
									final Context context) { 
		      
		  final ProgressDialog mProgressDialog = new ProgressDialog(context);  
		  mProgressDialog.setIcon(iconId);  
		  mProgressDialog.setTitle(title);    
		  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		  mProgressDialog.setMax(maxPro);
		  mProgressDialog.setButton(left, 
				  new DialogInterface.OnClickListener() {
			  			@Override
			  			public void onClick(DialogInterface arg0, int arg1) {  
			  			}  
			  		}); 
		  mProgressDialog.setButton2(right, 
				  new DialogInterface.OnClickListener() { 
			    	 public void onClick(DialogInterface dialog, int whichButton) { 
			    		
			    	 } 
			    	 }); 
		  mProgressDialog.show();
		  return mProgressDialog;
	}
	
	/**
	 * Spinner-style dialog showing content; the title is set only when
	 * StringUtils.checkNull(title) returns true, and Cancelable decides whether the user can back
	 * out of it.
	 */
	public static Dialog progressDialogNoProgressBar(String title,String content,final Context context,boolean Cancelable) { 
		  final ProgressDialog mProgressDialog = new ProgressDialog(context);  
		  if(StringUtils.checkNull(title)){
			  mProgressDialog.setTitle(title);   
		  }
		  mProgressDialog.setMessage(content);
		  //增加不确定样式属性，让ProgressDialog不出现刻度 
		  mProgressDialog.setIndeterminate(true);
		  mProgressDialog.setCancelable(Cancelable);
		 mProgressDialog.show();
		  return mProgressDialog;
	}
	
	/**
	 * Multi-choice dialog: mArrayList keeps the texts of the checked items in the order they were
	 * checked. Example: items {"A","B","C"} with checkArray {true,false,true} starts as [A, C];
	 * unchecking A and checking B gives [C, B]. Because entries are matched by text, two items
	 * with the same text share one entry.
	 */
	public static void noSingleChooseDialog(int iconId,
									final String[] items, 
									boolean[] checkArray, 
									final Handler mHandler,
									String title,
									String left,
									String right,
									final Context context, final Bundle... bundles) {
		// Starts with the items already checked in checkArray; toggles then add and remove.
		final ArrayList<String> mArrayList = new ArrayList<String>();
		// Entries of checkArray pair with items by index; a null checkArray starts the list empty.
		for (int i = 0; checkArray != null && i < checkArray.length; i++) {
			if (checkArray[i] && !mArrayList.contains(items[i])) {
				mArrayList.add(items[i]);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);    
	     builder.setIcon(iconId);  
	     builder.setTitle(title); 
	     builder.setMultiChoiceItems(items, checkArray, new DialogInterface.OnMultiChoiceClickListener(){ 
	       public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {  
	         if(isChecked){
	           if(!mArrayList.contains(items[whichButton])){
	              mArrayList.add(items[whichButton]);
	           }
	         }else if(mArrayList.contains(items[whichButton]))
	           mArrayList.remove(items[whichButton]);
	       }  
	     }); 
	     builder.setPositiveButton(left, new DialogInterface.OnClickListener() { 
	    	 
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		 
	    		 Bundle bundle = bundles!= null &&bundles.length>0 ? bundles[0]:new Bundle();
	    		 
	    		 // The live list is stored, not a copy, so both buttons hand out the same
	    		 // ArrayList object and later changes to it show in the Bundle.
	    		 bundle.putSerializable("value", mArrayList);
	    		 
	    		  Message msg = mHandler.obtainMessage();
	    		  msg.what = MUTI_CHOICE_DIALOG_508_Left;
	    		  msg.obj = bundle;
	    		  mHandler.sendMessage(msg);
	    		 
	    	 } 
	    	 });     
	     builder.setNegativeButton(right, new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int whichButton) {
	    		 
	    		 Bundle bundle = bundles!= null &&bundles.length>0 ? bundles[0]:new Bundle();
	    		 
	    		 bundle.putSerializable("value", mArrayList);
	    	 	 Message msg = mHandler.obtainMessage();
	    		 msg.what = MUTI_CHOICE_DIALOG_509_Right;
	    		 msg.obj = bundle;
	    		 mHandler.sendMessage(msg);
	    	 } 
	    	 });
	     builder.create().show();
	}
	
	/**
	 * Accepts null and dialogs that are already closed, so it can be called whether or not the
	 * dialog is still showing.
	 */
	public static void dismissDialog(Dialog mDialog){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
}
