package com.tutk.SmartHome;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Scales positions and sizes designed for a 480x800 layout (800x480 in landscape) to the actual
 * screen.
 */
public class Picture_operations_RelativeLayout{
				/*======================================Get Value==========================================*/

				private static int widthPixels;      //The Value Of Phone'Width  
				
				private static int heightPixels;     //The Value Of Phone'Height
				
				private static float density;        //The Value Of Phone'Density  
				
				private static int Default_widthPixels = 480;   //Designers UI'Width 
				
				private static int Default_heightPixels = 800;   //Designers UI'Height
				
				// Able Direction => 0 : Protrait / otherwise : Landscape
				
				public Picture_operations_RelativeLayout(int base_widthPixels,int base_heightPixels,float base_density,int Direction){
									// Portrait
									if(Direction == 0){
											Default_widthPixels = 480;
											Default_heightPixels = 800;
											
											widthPixels = base_widthPixels;
											heightPixels = base_heightPixels;
									}	
									// Landscape
									else{
											Default_widthPixels = 800;
											Default_heightPixels = 480;
											
											// Landscape swaps the given dimensions, so widthPixels
											// is compared against the 800 design width.
											widthPixels = base_heightPixels;
											heightPixels = base_widthPixels;
									}
									
									density = base_density;
					}
					
				/*======================================Check The Proportion And Restore The View==========================================*/
				
				//The Function of Judge_Proportion is to generate the proportion of phones'screen length and designers' width
				public double Judge_Proportion_x(){
						
						// The 1.0 forces floating-point division. Example: 1080 px wide at density
						// 3.0 gives 1080 / (480 * 3.0) = 0.75.
						return widthPixels/(Default_widthPixels*1.0*density);
						
				}
				public double Judge_Proportion_y(){
						
						return heightPixels/(Default_heightPixels*1.0*density);
						
				}
				
				//The function of Restore_textsize is to check the textsize which need to be made Proportion  
				public int Restore_textsize(int Default_textsize){
						// Averages the two ratios, e.g. 0.75 and 0.8 give 0.775, so size 20
						// becomes 15 after truncation.
						double Proportion = (Judge_Proportion_x()+Judge_Proportion_y())/2.0;
						return (int)(Default_textsize * Proportion);
				}
				//The function of Restore_view is to set All Textsize
				public void Restore_view(int size,int default_width,int default_height,int default_x,int default_y,int rule,int rule2,int id,String text,View view){
						
						// Margins and sizes are truncated to int when applied, not rounded.
						double x = default_x * Judge_Proportion_x();
						double y = default_y * Judge_Proportion_y();
						
						double width = default_width * Judge_Proportion_x();
						double height = default_height * Judge_Proportion_y();
						
						int RuleParams = check_rule(rule);
						int RuleParams2 = check_rule(rule2);
						
						// size is applied in sp as given, not scaled. All these classes are
						// TextView subclasses, so the TextView branch also sets their text.
						if(view instanceof Button)
								((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
						if(view instanceof TextView){
								((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
								if(text != null)
									((TextView)view).setText(text);
						}
						if(view instanceof EditText)
								((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
						if(view instanceof CheckBox)
								((CheckBox)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
						if(view instanceof CheckedTextView)
								((CheckedTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,size);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
						// Both rules take the same anchor id.
						params.addRule(RuleParams,id);
						params.addRule(RuleParams2,id);
						params.leftMargin = (int)x;
						params.topMargin = (int)y;
						view.setLayoutParams(params); 
				}
				
				//The function of Restore_view is to set All View
				public void Restore_view(int default_width,int default_height,int default_x,int default_y,int rule,int rule2,int id,String text,View view){
						
						double x = default_x * Judge_Proportion_x();
						double y = default_y * Judge_Proportion_y();
						
						double width = default_width * Judge_Proportion_x();
						double height = default_height * Judge_Proportion_y();
						
						int RuleParams = check_rule(rule);
						int RuleParams2 = check_rule(rule2);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
						params.addRule(RuleParams,id);
						params.addRule(RuleParams2,id);
						params.leftMargin = (int)x;
						params.topMargin = (int)y;
						view.setLayoutParams(params); 
				}
				
                //The function of Restore_layout is to set All Layouts 
				public void Restore_layout(int default_width,int default_height,int default_x,int default_y,int rule,int rule2,int id,ViewGroup viewGroup){
						
						double x = default_x * Judge_Proportion_x();
						double y = default_y * Judge_Proportion_y();
						
						double width = default_width * Judge_Proportion_x();
						double height = default_height * Judge_Proportion_y();
						
						int RuleParams = check_rule(rule);
						int RuleParams2 = check_rule(rule2);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
						params.addRule(RuleParams,id);
						params.addRule(RuleParams2,id);
						params.leftMargin = (int)x;
						params.topMargin = (int)y;
						viewGroup.setLayoutParams(params); 
				}
				
				//The function of check_rule is to check the params of rule which need to be made to the new rule
				private int check_rule(int rule){
								// Values other than the listed codes pass through unchanged and
								// are used directly as RelativeLayout rule verbs.
								if(rule == 0)      // Align top
											rule = RelativeLayout.ALIGN_TOP;
								else if(rule == 1) // Align bottom
											rule = RelativeLayout.ALIGN_BOTTOM;
								else if(rule == 2) // Align left
											rule = RelativeLayout.ALIGN_LEFT;
								else if(rule == 3) // Align right
											rule = RelativeLayout.ALIGN_RIGHT;
								else if(rule == 10)  // Above the anchor
											rule = RelativeLayout.ABOVE;
								else if(rule == 11)  // Below the anchor
											rule = RelativeLayout.BELOW;
								else if(rule == 12)  // Left of the anchor
											rule = RelativeLayout.LEFT_OF;
								else if(rule == 13)  // Right of the anchor
											rule = RelativeLayout.RIGHT_OF;
								
								
								return rule;
				}
				
				
}
