/*
 * Keeps a process-wide list of registered activities so that exit can finish them all at once;
 * getInstance creates the single instance on its first call.
 */
package com.telbevex.newsmarthome.entity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication {
    private static ExitApplication instance;
    private List<Activity> activityList=new LinkedList<Activity>();
    public static ExitApplication getInstance(){
        if(instance==null){
        	instance=new ExitApplication();
        }
        return instance;
    }
    public Void addActivity(Activity activity){
    	activityList.add(activity);
    	return null;
    }
    public void exit(){
        for(Activity activity:activityList){
        	activity.finish();
        }
    }
    /**
     * Drops the most recently added activity from the list without finishing it, and does nothing
     * when the list is empty.
     */
    public void deletelastActivity(){
    	if(activityList.size()>0)
    		activityList.remove(activityList.size()-1);
    }
}
