/*
 * Works out which values of each standard (color, size) appear among combinations with a nonzero
 * count, optionally narrowed by per-standard filters. real maps a "color,size" key to an Integer
 * count. process splits each kept key by position against standards and feeds the parts into
 * returnMap, whose put merges them per standard.
 */
package com.mivivel.android.bean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Process {

	static String[] standards= {"color","size"};
	
	@SuppressWarnings("serial")
	static HashMap<String,String> stardardvalues = new HashMap<String,String>(1){{
		put("color","red,white,black");
		put("size","1,2,3");
	}};
	
	@SuppressWarnings("serial")
	static Map real = new HashMap(1){{
		put("red,2",1);
		put("red,1",0);
		put("white,1",1);
	}};
	
	public static void main(String[] args) {
		
		// Two nulls make filter a length-2 array, each widened to the full list in stardardvalues;
		// "red,2" and "white,1" pass, "red,1" is skipped for its 0, giving color "white,red" and
		// size "1,2" (joined order follows HashMap iteration).
		System.out.println(process(null,null));
	}
	
	private static Map process(final String ...filter){

		Set<String> keys = real.keySet();
		// collects the distinct values per standard, joined by commas
		HashMap<String, String> returnMap = new HashMap<String, String>(){

			@Override
			public String put(String key, String value) {
				// A value already found by indexOf in the joined string is dropped and null
				// returned; a new value is placed in front of the existing text.
				if(super.get(key)!=null){
					if(-1!=get(key).indexOf(value))
					{return null;}
					else {
						value+=(","+get(key));
					}
				}
				return super.put(key, value);
			}
			
		};
		
		// With no arguments filter is empty, so every nonzero combination contributes unfiltered.
		if(filter.length==0){
			for (String key : keys) {
				if ((Integer)real.get(key)==0) continue;
				String[] splitType = key.split(",");
				for(int count = 0; count<standards.length;count++){
					returnMap.put(standards[count],splitType[count]);
					}
				}
			return returnMap;
		}
		
		HashMap<String, String> filterMap = new HashMap<String, String>(){{
			// filter[i] pairs with standards[i] by position; more filters than standards throw
			// ArrayIndexOutOfBoundsException.
			for(int i = 0;i<filter.length;i++){					
				if(filter[i]==null){
					this.put(standards[i],stardardvalues.get(standards[i]));
				}else{
					this.put(standards[i], filter[i]);
				}
			}
		}};
		
		
		for (String key : keys) {
			if ((Integer)real.get(key)==0) continue;
			
			String[] splitType = key.split(",");

			Boolean flag = true;	
			int i= -1;
			for (String filterKey : standards) {
				i++;
				// A standard missing from filterMap, or a key value not among its allowed values,
				// excludes the key.
				if(filterMap.get(filterKey)==null||!Arrays.asList(filterMap.get(filterKey).split(",")).contains(splitType[i])){
					flag =false;
					break;
				}
			}
			if(flag){
				for(int count = 0; count<standards.length;count++){
					returnMap.put(standards[count],splitType[count]);
					}
			}
		}
		
		return returnMap;
	}
}
