/*
 * Pairs a value with display text for spinners and can carry width and height as strings; toString
 * returns the text an ArrayAdapter shows.
 */
package com.Prirevia.Prirevia3DPlayer.UiCommon;

public class SpinnerItem {
    private int Value;
    private String Text;
    public String Width;
    public String Height;

    public SpinnerItem(){
        Value=0;
        Text="";
    }

    /**
     * Leaves Width and Height null.
     */
    public SpinnerItem(int _Value,String _Text){
        Value=_Value;
        Text=_Text;
    }

    public SpinnerItem(int _Value,String _Text,int _width,int _height){
        Value=_Value;
        Text=_Text;
        // Stores the ints as decimal strings, so 2048 becomes "2048", the form
        // Spinner_SetSelectedWidth compares against.
        setWidth(""+_width);
        setHeight(""+_height);
    }


    @Override
    public String toString(){
        return Text;
    }

    public int GetValue(){
        return Value;
    }

    public String GetText(){
        return Text;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }
}
