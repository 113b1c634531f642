/*
 * Keeps three integers in one lazily created instance that every caller reaches through
 * getInstance, so separate parts of the app share the same values. Only creation is synchronized;
 * the getters and setters are plain field reads and writes.
 */
package com.obvonix.lcyberspazio.radarmetalert;

public class Globals {

    private static Globals instance;

    // Global variable
    private int data;
    private int olddist;
    private int routine;

    // Restrict the constructor from being instantiated
    private Globals(){}

    public void setData(int d){
        this.data=d;
    }
    public int getData(){
        return this.data;
    }

    public void setOldDist(int d){
        this.olddist=d;
    }
    public int getOldDist(){
        return this.olddist;
    }

    public void setRoutine(int d){
        this.routine=d;
    }
    public int getRoutine(){
        return this.routine;
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static synchronized Globals getInstance(){
        if(instance==null){
            instance=new Globals();
        }
        return instance;
    }
}
