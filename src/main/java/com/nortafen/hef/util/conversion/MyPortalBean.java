/*
 * Mutable holder for one definition's numeric id, string id, title and creation date; the
 * constructor sets all four and each has its own getter and setter.
 */
package com.nortafen.hef.util.conversion;

import java.util.Date;

/**
 * Use for transferring My Portal Definitions.
 *
 */
public class MyPortalBean
{

     private int id = 0;
     private String string_id = null;
     private String title = null;
     /**
      * Unlike the other fields it has no initializer. The getter returns the stored Date reference
      * itself, so changes to it show through the bean.
      */
     private Date create_date;

     public MyPortalBean(int Id, String s_id, String t, Date c_date)
     {
          this.id = Id;
          this.string_id = s_id;
     	  this.title = t;
          this.create_date = c_date;
     }

     public int getId()
     {
          return id;
     }


     public String getStringId()
     {
     	  return string_id;
     }


     public String getTitle()
     {
          return title;
     }


     public Date getCreatedate()
     {
          return create_date;
     }


     public void setId(int Id)
     {
     	  this.id = Id;
     }


     public void setStringId(String s_id)
     {
          this.string_id = s_id;
     }


     public void setTitle(String t)
     {
     	  this.title = t;
     }


     public void setCreateDate(Date c_date)
     {
          this.create_date = c_date;
     }


}
