/*
 * Holds int constants that name style resources, so code can refer to a style, such as a widget's
 * default look, by name rather than by a raw number; the class has no methods or state.
 */
package com.google.android.material;

/**
 * Being abstract with only static members, it acts as a namespace and cannot be instantiated.
 */
public abstract class R$style {
  /**
   * Each field is a compile-time constant, so Java inlines its value into code that reads it; a
   * changed number reaches those callers only when they are recompiled.
   */
  public static final int CardView = 2131951917;
  
  public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full = 2131952041;
  
  public static final int TextAppearance_AppCompat_Caption = 2131952088;
  
  public static final int TextAppearance_Design_Tab = 2131952147;
  
  public static final int TextAppearance_MaterialComponents_Badge = 2131952184;
  
  public static final int Widget_AppCompat_AutoCompleteTextView = 2131952437;
  
  public static final int Widget_Design_BottomSheet_Modal = 2131952504;
  
  public static final int Widget_Design_TabLayout = 2131952510;
  
  public static final int Widget_Design_TextInputEditText = 2131952511;
  
  public static final int Widget_Design_TextInputLayout = 2131952512;
  
  public static final int Widget_Material3_SideSheet = 2131952654;
  
  public static final int Widget_MaterialComponents_Badge = 2131952696;
  
  public static final int Widget_MaterialComponents_BottomAppBar = 2131952697;
  
  public static final int Widget_MaterialComponents_Button = 2131952705;
  
  public static final int Widget_MaterialComponents_CardView = 2131952717;
  
  public static final int Widget_MaterialComponents_ChipGroup = 2131952723;
  
  /**
   * Values do not follow declaration order: this one is lower than ChipGroup's above, so code must
   * not assume ordering or ranges between these identifiers.
   */
  public static final int Widget_MaterialComponents_Chip_Action = 2131952719;
  
  public static final int Widget_MaterialComponents_CircularProgressIndicator = 2131952724;
  
  public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 2131952729;
  
  public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 2131952730;
  
  public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131952737;
  
  public static final int Widget_MaterialComponents_MaterialCalendar = 2131952738;
  
  public static final int Widget_MaterialComponents_ProgressIndicator = 2131952773;
  
  public static final int Widget_MaterialComponents_TimePicker_Clock = 2131952799;
  
  public static final int Widget_MaterialComponents_Toolbar = 2131952807;
}
