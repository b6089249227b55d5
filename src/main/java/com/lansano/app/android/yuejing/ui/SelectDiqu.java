/*
 * Lets the user pick a province or a city from an expandable list and returns the choice to the
 * calling activity as a result. initdata fills two parallel lists. groups holds one label per
 * group and childs holds that group's entries at the same index: index 0 is a fixed list of ten
 * popular cities, followed by one group per province read from the local city table. The adapter
 * reads those lists by position, so they must stay aligned. Tapping a child resolves the province
 * and city, stores them in the application object and finishes with RESULT_CODE_SELECT_CITY and a
 * "city" extra.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.utils.ActivityForResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDiqu extends BaseActivity{
    private ExpandableListView diquexplistview;
    /**
     * Each map holds one entry under the key "group" with the label shown for that group.
     */
    List<Map<String, String>> groups;
    /**
     * childs.get(i) lists the entries of groups.get(i), each a map with a "child" key; the adapter
     * and the click handler both depend on the two lists staying index-aligned.
     */
    List<List<Map<String, String>>> childs;     


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdiqu);
        
        
        diquexplistview = (ExpandableListView) findViewById(R.id.expandlistview);
        diquexplistview.setCacheColorHint(Color.TRANSPARENT);
        diquexplistview.setBackgroundColor(Color.parseColor(getString(R.color.white)));
        TextView txtback = (TextView) findViewById(R.id.imgfanhuiid);
        txtback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	finish();
            }
          });
        // Both lists must exist before initdata appends to them and before the adapter is built
        // over them.
        groups = new ArrayList<Map<String, String>>();
        childs = new ArrayList<List<Map<String, String>>>();
        
        initdata();
        // The from/to arrays are passed on, but the overridden getGroupView and getChildView
        // inflate and fill their own rows from groups and childs.
        DiquExpandableAdapter adapter = new DiquExpandableAdapter(this,
                groups,
                R.layout.expandabelistview_groups,
                new String[] { "group" },
                new int[] { R.id.textGroup },
                childs,
                R.layout.expandablelistview_child,
                new String[] { "child" },
                new int[] { R.id.textChild }
                );
        diquexplistview.setAdapter(adapter);
        
        diquexplistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
    		public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
    			parent.setSelectedGroup(groupPosition);
        		diquexplistview.refreshDrawableState();
    		// Returning false leaves the default expand or collapse behaviour in place.
    		return false;
    	}
        });
    		            
    		            
    	diquexplistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

    		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {

    			List<Map<String, String>> maplist = childs.get(groupPosition);
    			Map<String, String> map = maplist.get(childPosition);
    		                parent.setSelectedChild(groupPosition, childPosition, true);
    		                String tmpprovince=groups.get(groupPosition).get("group");
    		                String tmpcity = map.get("child");
    		                // Any tapped name found inside this comma-joined list clears the
    		                // province. For example, tapping 上海市 returns province "" and city 上海市,
    		                // wherever that entry sits.
    		                String zhixiashi="北京市,上海市,天津市,重庆市,香港特别行政区,澳门特别行政区";
    		                if(zhixiashi.indexOf(tmpcity)>-1 ){tmpprovince="";}
    		                // The whole-province entry clears the city, so only the province is
    		                // returned.
    		                if(tmpcity =="全省范围"){tmpcity="";}
    		                // Entries in the popular-cities group still carry that group's label
    		                // as province, so the real province is looked up by city name. Names
    		                // cleared at 287, such as 北京市, skip this lookup because the province
    		                // is already "".
    		                if(tmpprovince =="热点城市    ★"){
    		                DBHelper dbHelper = new DBHelper(SelectDiqu.this, "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
  			                SQLiteDatabase db = dbHelper.getWritableDatabase();
  			                Cursor c = db.rawQuery("SELECT  province_name from city where city_name=? limit 1 ", new String[] { tmpcity });
  		                	  // With limit 1 this loop runs at most once; when no row matches, the
  		                	  // group label stays as the province.
  		                	  while (c.moveToNext()) {
  		                      tmpprovince=c.getString(0);
  		                } c.close();db.close();}
    		                GlobalApp gla = (GlobalApp) getApplicationContext();
    		                gla.setGprovince(tmpprovince);
    		                gla.setGcity(tmpcity);
    		                Intent intent=new Intent();
    		                // A whole-province pick sends the province name as "city"; every other
    		                // pick sends the city.
    		                if("".equals(tmpcity)){
    		                intent.putExtra("city", tmpprovince);
    		                }else{
    		                intent.putExtra("city", tmpcity);
    		                }
    		                setResult(ActivityForResultUtil.RESULT_CODE_SELECT_CITY, intent);
    		                finish();

    		// The activity is already finishing, so the return value only tells the list that the
    		// tap was not consumed.
    		return false;
    	}


    });
	}

	@Override
	protected void init() {
	}

	
	/**
	 * Builds groups and childs in the same order and appends each group's label and entry list
	 * together, so index i always refers to the same group in both lists.
	 */
	private void initdata() {
        // A single label gives the popular-cities group index 0, matching the child list added at
        // 359.
        String[] group = new String[] { "热点城市    ★" };

        for (int i = 0; i < group.length; i++) {  //添加组项目
            Map<String, String> title = new HashMap<String, String>();
            title.put("group", group[i]);
            groups.add(title);
        }
        	    Map<String, String> content = new HashMap<String, String>();
        	    List<Map<String, String>> childs2 = new ArrayList<Map<String,String>>();
     content.put("child", "北京市");
    	  	  Map<String, String> content2 = new HashMap<String, String>();
	    	  content2.put("child", "上海市");
	    	  Map<String, String> content3 = new HashMap<String, String>();
	    	  Map<String, String> content4 = new HashMap<String, String>();
	    	  Map<String, String> content5 = new HashMap<String, String>();
	    	  Map<String, String> content6 = new HashMap<String, String>();
	    	  Map<String, String> content7 = new HashMap<String, String>();
	    	  Map<String, String> content8 = new HashMap<String, String>();
	    	  Map<String, String> content9 = new HashMap<String, String>();
	    	  Map<String, String> content10 = new HashMap<String, String>();
	    	  content3.put("child", "广州市");
	    	  content4.put("child", "深圳市");
	    	  content5.put("child", "济南市");
	    	  content6.put("child", "石家庄市");
	    	  content7.put("child", "太原市");
	    	  content8.put("child", "杭州市");
	    	  content9.put("child", "成都市");
	    	  content10.put("child", "郑州市");
	    	  childs2.add(content);
	    	  childs2.add(content2);
	    	  childs2.add(content3);
	    	  childs2.add(content4);
	    	  childs2.add(content5);
	    	  childs2.add(content6);
	    	  childs2.add(content7);
	    	  childs2.add(content8);
	    	  childs2.add(content9);
	    	  childs2.add(content10);
	    	  childs.add(childs2);
	 
         String tempprovince="";
	  	  DBHelper dbHelper = new DBHelper(this, "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
	      SQLiteDatabase db = dbHelper.getWritableDatabase();
	      // One group is created per distinct province, in the table's area-code and sequence
	      // order.
	      Cursor c = db.rawQuery("SELECT DISTINCT province_name from city ORDER BY areacode,areacodeseq,cityseq ", null);
    	  while (c.moveToNext()) {
    	  tempprovince =c.getString(0);
    	  Map<String, String> map = new HashMap<String, String>();
        map.put("group", tempprovince);
        List<Map<String, String>> tmpchilds = new ArrayList<Map<String,String>>();
        String zhixiashi="北京市,上海市,天津市,重庆市,香港特别行政区,澳门特别行政区";
        // Names that do not appear in the list get a leading whole-province entry. For example,
        // 广东省 yields 全省范围 followed by its cities, while 北京市 yields only its cities.
        if(zhixiashi.indexOf(tempprovince) == -1){
        	  Map<String, String> mapcity = new HashMap<String, String>();
        	  mapcity.put("child", "全省范围");
        	  tmpchilds.add(mapcity);
        }
        // Runs one query per province, ordered by cityseq; each cursor is closed before the next
        // province.
        Cursor c1 = db.rawQuery("SELECT city_name from city where province_name=? ORDER BY cityseq ", new String[] { tempprovince });
	  	  while (c1.moveToNext()) {
	  	  String tempcity = c1.getString(0);
	  	  Map<String, String> mapcity = new HashMap<String, String>();
	  	  mapcity.put("child", tempcity);
	  	  tmpchilds.add(mapcity);
	  	  }c1.close();
        // The label and its entries are appended in the same step so the two lists stay aligned.
        groups.add(map);
        childs.add(tmpchilds);
        }
    		c.close();
    		db.close();
	}
	
	/**
	 * Overrides the row building and counting to read groups and childs directly, so the adapter
	 * always reflects those two lists.
	 */
	private class DiquExpandableAdapter extends SimpleExpandableListAdapter{

		public DiquExpandableAdapter(Context context,
				List<? extends Map<String, ?>> groupData,
				int expandedGroupLayout, int collapsedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout,
				int lastChildLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, expandedGroupLayout, collapsedGroupLayout,
					groupFrom, groupTo, childData, childLayout, lastChildLayout,
					childFrom, childTo);
		}

		public DiquExpandableAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
		}

		@Override  
        public View getGroupView(int groupPosition, boolean isExpanded,  
                View convertView, ViewGroup parent) {  
        // A new row is inflated on every call and convertView is not reused.
        View view= LayoutInflater.from(SelectDiqu.this.getBaseContext()).inflate( R.layout.expandabelistview_groups, null );
		TextView textview = (TextView) view.findViewById(R.id.textGroup);
        	Map<String, String> mapprovince = groups.get(groupPosition);
        	textview.setText(mapprovince.get("group"));
        	LinearLayout lntop = (LinearLayout)view.findViewById(R.id.lingrouptop);
        	TextView imggroup = (TextView) view.findViewById(R.id.imgGroupArrow);  
        	  // Expanded groups use the topbarbg background, white text and selarrow_3. Collapsed
        	  // ones use a white background, black text and selarrow_1.
        	  if (isExpanded) {
        		  lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg))); 
        		  textview.setTextColor(Color.parseColor(getString(R.color.white)));  
        		  imggroup.setBackgroundResource(  
                          R.drawable.selarrow_3 );  
                  		  }
        	  else{lntop.setBackgroundColor(Color.parseColor(getString(R.color.white)));
        	  textview.setTextColor(Color.parseColor(getString(R.color.black)));  
        	  imggroup.setBackgroundResource(  
			  R.drawable.selarrow_1 );  
        	  }
        	
    return view;  
		}
		@Override  
	        public boolean isChildSelectable(int groupPosition, int childPosition) {  
	            // Returning true keeps child rows enabled, so taps reach the child click listener
	            // in onCreate.
	            return true;
	           }     
		
		@Override 
        public boolean hasStableIds() {  
          // Ids are plain positions. They stay stable only because the lists do not change after
          // onCreate fills them.
          return true;  
		}  
		
		@Override 
        public long getGroupId(int groupPosition) {  
          return (long) groupPosition;  
		}  

		@Override 
        public int getGroupCount() {  
          return groups.size();  
		}  
		
		@Override 
        public Object getGroup(int groupPosition) {  
  		Map<String, String> mapprovince = groups.get(groupPosition);
			  return mapprovince;  
		}  
        
		@Override    
        public int getChildrenCount(int groupPosition) {  
			// The number of rows in a group is the size of its list in childs.
			List<Map<String, String>> maplist = childs.get(groupPosition);
			  return maplist.size();    
		}    
		
		@Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) { 

             // Like group rows, child rows are inflated fresh each time.
             View view= LayoutInflater.from(SelectDiqu.this.getBaseContext()).inflate( R.layout.expandablelistview_child, null );
             TextView textview = (TextView) view.findViewById(R.id.textChild); 
        	 List<Map<String, String>> maplist = childs.get(groupPosition);
        	 Map<String, String> map = maplist.get(childPosition);
        	 textview.setText(map.get("child"));
        	 LinearLayout lntop = (LinearLayout)view.findViewById(R.id.linchildtop);
        	 lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg)));
        	 TextView imggroup = (TextView) view.findViewById(R.id.imgChildArrow); 
        	 // The focused branch uses white text and selarrow_2; otherwise the row takes the
        	 // diquchildbg background with black text and selarrow_1.
        	 if(view.isFocused()){ lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg))); 
    		  textview.setTextColor(Color.parseColor(getString(R.color.white))); 
    		  imggroup.setBackgroundResource(  
                      R.drawable.selarrow_2 );  }
        	 else{
        		 lntop.setBackgroundColor(Color.parseColor(getString(R.color.diquchildbg)));
    	  textview.setTextColor(Color.parseColor(getString(R.color.black)));  
    	  imggroup.setBackgroundResource(  
		  R.drawable.selarrow_1 ); 
        	 }
	   return view;
        }  
		
		
		@Override  
			public long getChildId(int groupPosition, int childPosition) 
			{  
			    // The id is unique only within its group, since it is just the child's position.
			    return (long) childPosition;  
			}  
			
		
		@Override 
	      public Object getChild(int groupPosition, int childPosition) {  
	  		List<Map<String, String>> maplist = childs.get(groupPosition);
			Map<String, String> map = maplist.get(childPosition);
			  return map;  
			}  
			
		 @Override
		  public void notifyDataSetChanged() {
		   // Only delegates to the superclass.
		   super.notifyDataSetChanged();
		  }
	}
}
