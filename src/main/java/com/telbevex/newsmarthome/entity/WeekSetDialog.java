/*
 * Inflates a seven-checkbox weekday picker into this LinearLayout and converts between the box
 * states and a seven-byte day mask. Index 0 is Monday and index 6 is Sunday, with 1 for checked
 * and 0 for unchecked. The constructor keeps the caller's array but does not apply it to the
 * boxes; setChecks does that. getChecks writes the box states back into that same kept array and
 * returns it.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telbevex.newsmarthome.mp.R;

public class WeekSetDialog extends LinearLayout{

	private CheckBox MondayCB;
	private CheckBox TuesdayCB;
	private CheckBox WednesdayCB;
	private CheckBox ThursdayCB;
	private CheckBox FridayCB;
	private CheckBox SaturdayCB;
	private CheckBox SundayCB;
	
	/**
	 * The constructor always replaces this initial array with the caller's, so getChecks writes
	 * into and returns the caller's own array. A null argument, or one shorter than seven, makes
	 * getChecks throw.
	 */
	private byte[] config = new byte[7];

	public WeekSetDialog(Context context,byte[] con) {
		super(context);
		this.config = con;
		View.inflate(context, R.layout.dialog_set_week, this);
		// Has to run after the inflate, because the checkboxes exist only once dialog_set_week is
		// attached to this view.
		findViews();
	}
	
	private void findViews(){
		MondayCB = (CheckBox) findViewById(R.id.MondayCB);
		TuesdayCB = (CheckBox) findViewById(R.id.TuesdayCB);
		WednesdayCB = (CheckBox) findViewById(R.id.WednesdayCB);
		ThursdayCB = (CheckBox) findViewById(R.id.ThursdayCB);
		FridayCB = (CheckBox) findViewById(R.id.FridayCB);
		SaturdayCB = (CheckBox) findViewById(R.id.SaturdayCB);
		SundayCB = (CheckBox) findViewById(R.id.SundayCB);
	}
	
	/**
	 * Example: with only Monday and Friday ticked, this yields {1,0,0,0,1,0,0}.
	 */
	public byte[] getChecks(){

		if (MondayCB.isChecked() == true) {
			config[0] = 1;
		}
		else {
			config[0] = 0;
		}
		
		//Tuesday
		if (TuesdayCB.isChecked() == true) {
			config[1] = 1;
		}
		else {
			config[1] = 0;
		}
		
		//Wednes
		if (WednesdayCB.isChecked() == true) {
			config[2] = 1;
		}
		else {
			config[2] = 0;
		}
		
		//Thurs
		if (ThursdayCB.isChecked() == true) {
			config[3] = 1;
		}
		else {
			config[3] = 0;
		}
		
		//Fri
		if (FridayCB.isChecked() == true) {
			config[4] = 1;
		}
		else {
			config[4] = 0;
		}
		
		//Satur
		if (SaturdayCB.isChecked() == true) {
			config[5] = 1;
		}
		else {
			config[5] = 0;
		}
		
		//Sunday
		if (SundayCB.isChecked() == true) {
			config[6] = 1;
		}
		else {
			config[6] = 0;
		}
		
		return config;
	}
	
	/**
	 * Only a value of exactly 1 ticks a box; 0, 2 or -1 all leave it unticked. con must hold at
	 * least seven entries.
	 */
	public void setChecks(byte[] con){
		if (con[0] == 1) {
			MondayCB.setChecked(true);
		}else {
			MondayCB.setChecked(false);
		}
		
		//Tuesday
		if (con[1] == 1) {
			TuesdayCB.setChecked(true);
		}else {
			TuesdayCB.setChecked(false);
		}
		
		//Wednes
		if (con[2] == 1) {
			WednesdayCB.setChecked(true);
		}else {
			WednesdayCB.setChecked(false);
		}
		
		//Thurs
		if (con[3] == 1) {
			ThursdayCB.setChecked(true);
		}else {
			ThursdayCB.setChecked(false);
		}
		
		//Fri
		if(con[4] == 1){
			FridayCB.setChecked(true);
		}else {
			FridayCB.setChecked(false);
		}
		
		//Satur
		if(con[5] == 1){
			SaturdayCB.setChecked(true);
		}else {
			SaturdayCB.setChecked(false);
		}
		
		//Sunday
		if(con[6] == 1){
			SundayCB.setChecked(true);
		}else {
			SundayCB.setChecked(false);
		}
	}
}
