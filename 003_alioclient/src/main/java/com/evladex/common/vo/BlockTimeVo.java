/*
 * Records blocked periods: one flag per month and per date, set to 1 when a spec string marks it,
 * plus a free-form string per weekday. setMonth and setDate parse the same spec format and only
 * ever set flags, so repeated calls add to earlier marks. The getters hand out the arrays
 * themselves, so changes made through them show up here.
 */
package com.evladex.common.vo;

import com.evladex.common.AlioDefine;

import java.util.StringTokenizer;

public class BlockTimeVo {
    private int[] month = new int[AlioDefine.MONTHS_OF_YEAR];
    private int[] date = new int[AlioDefine.DATES_OF_MONTH];
    private String[] timeOfDay = new String[AlioDefine.DAYS_OF_WEAK];
    
    /**
     * Int arrays already start at 0, so the first two loops change nothing; the third one matters,
     * because it replaces null slots with empty strings.
     */
    public BlockTimeVo(){
        for(int i=0; i<month.length; i++) {
            month[i] = 0;
        }
        
        for(int i=0; i<date.length; i++) {
            date[i] = 0;
        }
        
        for(int i=0; i<timeOfDay.length; i++) {
            timeOfDay[i] = "";
        }
    }
    
    // Comma-separated values, ranges ("8-12"), stepped ranges ("1-9/2") or "*" for all; marks entries with 1
    public void setMonth(String bl_m) {
        // An empty string yields no tokens and leaves every flag unchanged.
        StringTokenizer st = new StringTokenizer(bl_m, AlioDefine.BLOCK_TOKEN_MARK);
        String tok = "";
        int idx_interval = 0;
        int prev_m = 0;
        int next_m = 0;
        int idx_diff = 0;
        int diff_m = 0;
        int val_m = 0;
        while(st.hasMoreTokens()) {
            tok = st.nextToken().trim();
           
            if(!tok.equals(AlioDefine.BLOCK_ALWAYS_MARK)) {
               //8-12 or 1-9/2
               if((idx_interval = tok.indexOf(AlioDefine.BLOCK_INTERVAL_MARK)) != -1) {
                   // Range bounds are inclusive and 1-based: "8-12" starts i at 7 and stops after
                   // 11, so months 8 to 12 are marked.
                   prev_m = Integer.parseInt(tok.substring(0, idx_interval));
                   
                   if((idx_diff = tok.indexOf(AlioDefine.BLOCK_DIFFERENCE_MARK)) != -1) {
                       next_m = Integer.parseInt(tok.substring(idx_interval+1, idx_diff));
                       diff_m = Integer.parseInt(tok.substring(idx_diff+1));
                       // Steps start from the first value: "1-9/2" visits indexes 0, 2, 4, 6 and
                       // 8, which are months 1, 3, 5, 7 and 9.
                       for(int i=prev_m-1; i<next_m; i += diff_m) {
                           month[i] = 1;
                       }
                   }else {
                       next_m = Integer.parseInt(tok.substring(idx_interval+1));
                       for(int i=prev_m-1; i<next_m; i++) {
                           month[i] = 1;
                       }
                   }
                   
               }else {
                   val_m = Integer.parseInt(tok);
                   // A value of 0 or beyond the array length throws
                   // ArrayIndexOutOfBoundsException, and a non-number throws
                   // NumberFormatException; marks set by earlier tokens stay.
                   month[val_m-1] = 1;
               }
            }else {
                // The always mark flags every month, and the break skips any tokens after it.
                for(int i=0; i<month.length; i++) {
                    month[i] = 1;
                }
                break;
            }
        }
    }
    
    // Same format as setMonth
    public void setDate(String bl_d) {
        StringTokenizer st = new StringTokenizer(bl_d, AlioDefine.BLOCK_TOKEN_MARK);
        String tok = "";
        int idx_interval = 0;
        int prev_d = 0;
        int next_d = 0;
        int idx_diff = 0;
        int diff_d = 0;
        int val_d = 0;
        
        while(st.hasMoreTokens()) {
            tok = st.nextToken().trim();
            
            if(!tok.equals(AlioDefine.BLOCK_ALWAYS_MARK)) {
                //8-12 or 1-9/2
                if((idx_interval = tok.indexOf(AlioDefine.BLOCK_INTERVAL_MARK)) != -1) {
                    prev_d = Integer.parseInt(tok.substring(0, idx_interval));
                    if((idx_diff = tok.indexOf(AlioDefine.BLOCK_DIFFERENCE_MARK)) != -1) {
                        next_d = Integer.parseInt(tok.substring(idx_interval+1, idx_diff));
                        diff_d = Integer.parseInt(tok.substring(idx_diff+1));
                        // Indexes are value minus one here too, so "1-5/2" sets indexes 0, 2 and
                        // 4, which are dates 1, 3 and 5.
                        for(int i=prev_d-1; i<next_d; i += diff_d ) {
                            date[i] = 1;
                        }
                    }else {
                        next_d = Integer.parseInt(tok.substring(idx_interval+1));
                        for(int i=prev_d-1; i<next_d; i++) {
                            date[i] = 1;
                        }
                    }
                }else {
                    val_d = Integer.parseInt(tok);
                    date[val_d-1] = 1;
                }
            }else {
                for(int i=0; i<date.length; i++) {
                    date[i] = 1;
                }
                break;
            }      
        }
    }
    
    /**
     * Stores the string as given, with no parsing; d_of_weak is a 0-based index and must be below
     * the array length.
     */
    public void setTimeOfDay(int d_of_weak, String bl_t) {
        timeOfDay[d_of_weak] = bl_t;
    }
    
    public int[] getMonth() {
        return month;
    }
    
    public int[] getDate() {
        return date;
    }
    
    public String[] getTimeOfDay() {
        return timeOfDay;
    }
}
