package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Abstracts the loading and storing of parameters by delegating the actual storage mechanism
 * to Parameters objects.
 * <p>
 *
 */
public class Parameters
{
  /**
   * The class is resolved by name once and cached in parametersClass, which has no initializer, so
   * the value set here is kept. The logger is tied to this class and the package category.
   */
  private static final LogWrapper LOG = new LogWrapper(Parameters.parametersClass == null ? (parametersClass = classForName("com.ixrotia.common.website.Parameters")) : Parameters.parametersClass, "com.ixrotia.common.website");
  
  /**Main Map to hold loaded parameters*/
  protected Map params;
  
  /**Parameters that need to be loaded as Session attributes.*/
  protected List registeredSessionParameters = new LinkedList();
  
  /**Parameters that need to be loaded as Request attributes.*/
  protected List registeredRequestParameters = new LinkedList();
  
  /**Default values for registered session parameters.*/
  protected Hashtable registeredSessionDefaults = new Hashtable();
  
  /**Default values for registered request parameters.*/
  protected Hashtable registeredRequestDefaults = new Hashtable();

  /**Stores the current Session so that it is available to get
   * and put operations.*/
  protected HttpSession session;
  /**Stores the current HttpServletRequest so that it is available to get
   * and put operations.*/
  protected HttpServletRequest request;
  
  /**
   * Default constructor
   */
  public Parameters()
  {
    // Both registration lists start empty, so params starts with an initial capacity of zero and
    // grows as values are put.
    this(null, null);
  }
  
  /**
   * Constructor for Parameters.
   * Sets the values of {@link #registeredSessionParameters} and {@link #registeredRequestParameters}.
   * and initializes {@link #params}
   * 
   * @param sessionRegistrations
   * @param requestRegistrations
   */
  public Parameters(String[] sessionRegistrations, String[] requestRegistrations)
  {
    if(sessionRegistrations != null)
    {
      for(int i = 0; i < sessionRegistrations.length; i++ )
      {
        registeredSessionParameters.add(sessionRegistrations[i]);
      }
    }
    
    if(requestRegistrations != null)
    {
      for(int i = 0; i < requestRegistrations.length; i++ )
      {
        registeredRequestParameters.add(requestRegistrations[i]);
      }
    }
    
    // The initial capacity is the number of registered names. For example, 3 session names and 2
    // request names give 5. The map still grows past this if more values are put.
    params = new HashMap(registeredSessionParameters.size()
        + registeredRequestParameters.size());
  }
  
  /**
   * Constructor for Parameters.
   * Sets the values of {@link #registeredSessionParameters} and {@link #registeredRequestParameters}.
   * and initializes {@link #params}
   * 
   * @param sessionRegistrations
   * @param requestRegistrations
 * @param requestDefaults 
 * @param sessionDefaults 
   */
  public Parameters(String[] sessionRegistrations, String[] requestRegistrations, String[] sessionDefaults, String[] requestDefaults)
  {
    // Each registration needs a non-null default at the same index. Hashtable.put throws
    // NullPointerException on a null value, and a defaults array shorter than its registrations
    // array throws ArrayIndexOutOfBoundsException.
    if(sessionRegistrations != null)
    {
      for(int i = 0; i < sessionRegistrations.length; i++)
      {
        registeredSessionParameters.add(sessionRegistrations[i]);
        registeredSessionDefaults.put(sessionRegistrations[i], sessionDefaults[i]);
      }
    }
    
    if(requestRegistrations != null)
    {
      for(int i = 0; i < requestRegistrations.length; i++)
      {
        registeredRequestParameters.add(requestRegistrations[i]);
        registeredRequestDefaults.put(requestRegistrations[i], requestDefaults[i]);
      }
    }
    
    params = new HashMap(registeredSessionParameters.size()
        + registeredRequestParameters.size());
  }  
  
  /**
   * Loads all parameters so they are available via the {@link #get(String)} method.
   * Session parameters will be loaded first. Any request parameters with the same name
   * as a session parameter will overwrite the session parameter. This means that there
   * can be only one type of parameter corresponding to a given name.
   * 
   * Request params that hold multiple values will be assigned a ParameterList
   * 
   * @param session A valid Session.
   * @param request A valid HttpServletRequest.
   */
  public void loadParameters( HttpSession session, HttpServletRequest request )
  {
    // Both arguments are required. They are kept for getSession and getRequest.
    if (session == null)
      throw new IllegalArgumentException("Parameters.loadParameters: session parameter was null!");
    
    if (request == null)
      throw new IllegalArgumentException("Parameters.loadParameters: request parameter was null!");
     
    this.session = session;
    this.request = request;
    
    String paramName = null;
    
    /* load session parameters */
    Object sessionParam = null;
    
    // Session values load first. An existing attribute wins over the registered default. params is
    // never cleared, so a name with neither keeps whatever an earlier load or put left.
    Iterator i = registeredSessionParameters.iterator();
    while( i.hasNext() )
    {
      paramName = (String) i.next();
      sessionParam = session.getAttribute(paramName);
      
      if(sessionParam != null)
      {
        params.put( paramName, sessionParam );
      }
      else
      {
    	  if(registeredSessionDefaults.get(paramName) != null){
    	        params.put( paramName, registeredSessionDefaults.get(paramName) );
    	  }
      }
    }
    
    /* load request parameters */
    ParameterList requestParams = null;
    Enumeration e = null;
    
    // Request values load after session values, so a name registered both ways ends up with the
    // request value.
    i = registeredRequestParameters.iterator();
    while( i.hasNext() )
    {
      paramName = (String) i.next();

	    // The enumeration is used without a null check. Every element is cast to String.
	    e = RequestUtils.getParameterValues(request, paramName);
      // A registered request name absent from the request takes its registered default, if any.
      if( e.hasMoreElements() )
      {
        requestParams = new ParameterList();
        
        while(e.hasMoreElements())
        {
          requestParams.add((String)e.nextElement());
        }
        
        // One value is stored as a plain String and several as a ParameterList. For example,
        // ?a=1&a=2 stores a list of "1","2": get returns "1" and getAll returns both.
        if(requestParams.size() == 1)
        {
          params.put( paramName, (String) requestParams.get(0) );
        }
        else if( requestParams.size() > 1)
        {
           params.put( paramName, requestParams );
        }
        else
        {
          if(registeredRequestDefaults.get(paramName) != null){
          	    params.put( paramName, registeredRequestDefaults.get(paramName) );
          }
        }
          
        //Store request params into session if parameter is epi_groupUID
        if( "epi_groupUID".equals(paramName) && requestParams.size() > 0 )
        {
         // The first epi_groupUID value is copied into the session under the same name, whether or
         // not that name is registered as a session parameter.
         session.setAttribute("epi_groupUID", requestParams.get(0));
        }
      }
      else
      {
        if(registeredRequestDefaults.get(paramName) != null){
              params.put( paramName, registeredRequestDefaults.get(paramName) );
        }
      }
    }
  }
  
  /**
   * Responsible for storing parameters and building the next query string.
   * Copies the named session parameters into the session and appends the
   * named query parameters to the query string.
   * 
   * 
   * @param session
   * @param query
   * @param sessionParams
   * @param queryParams
   */
  public void storeParameters(HttpSession session, 
                              StringBuffer query, 
                              String[] sessionParams, 
                              String[] queryParams)
  {
    // Both session and query are required. sessionParams and queryParams may be null, which skips
    // that half.
    if( session == null )
      throw new IllegalArgumentException("Parameters.storeParameters: session parameter was null!");
    if( query == null )
      throw new IllegalArgumentException("Parameters.storeParameters: query parameter was null!");
    
    Object param = null;
    
    if( sessionParams != null )
    {
      for( int i=0; i < sessionParams.length; i++ )
      {
        // This reads the raw map value, so a multi-valued name is stored in the session as its
        // whole ParameterList rather than its first value. Null values are skipped.
        param = params.get(sessionParams[i]);
        if( param != null )
        {
          session.setAttribute( sessionParams[i], param );
        }
      }
    }
    
    // An empty buffer is started with the pair d=0 so that it always holds a query string before
    // named parameters are appended to it.
    if( query.toString().length() == 0 )
      query.append("?d=0");
    
    if( queryParams != null )
    {
      for( int i=0; i < queryParams.length; i++ )
      {
        param = params.get(queryParams[i]);
        if( param != null )
        {
          // A ParameterList holding "1","2" adds the name twice, once with each value.
          if( param instanceof ParameterList )
          {
            Iterator it = ((ParameterList)param).getCollection().iterator();
            while( it.hasNext() )
            {
              HtmlUtils.addParameter( query, queryParams[i], String.valueOf(it.next()) );
            }
          }
          else
          {
            HtmlUtils.addParameter( query, queryParams[i], param.toString() );
          }
        }
      }
    }
  }
  
  /**
   * Builds and return hidden form fields representing the list parameters.
   * Does not include all saved parameters.
   * 
   * @param parameters
   * @return String
   */
  public String getParametersAsHiddenFields( String[] parameters )
  {
    // A null array gives an empty string. Values come through get, so only the first value of a
    // multi-valued name is written, and null values are left out.
    String fields = "";
    
    if( parameters != null )
    {
      // HashMap order decides field order, not the array order. A name listed twice yields one
      // entry.
      Map map = new HashMap();
      for( int i=0; i < parameters.length; i++ )
      {
        Object param = get( parameters[i] );
        if( param != null )
        {
          map.put( parameters[i], param );
        }
      }
      fields = HtmlUtils.buildHiddenFields( map );
    }  
    return fields;        
  }
  
  /**
   * Builds query String representing the list parameters.
   * Does not include all saved parameters.
   * 
   * @param parameters
   * @return String
   */
  public String getParametersAsQueryString( String[] parameters )
  {
    // A null array gives an empty string. Like the hidden-field builder, it uses first values
    // only, skips nulls and follows HashMap order.
    String query="";
    
    if( parameters != null )
    {
      Map map = new HashMap();
      for( int i=0; i < parameters.length; i++ )
      {
        Object param = get( parameters[i] );
        if( param != null )
        {
          map.put( parameters[i], param );
        }
      }
      
      query = HtmlUtils.buildQueryString( map, null );
    }
    return query;
  }
  
  /**
   * Returns the object paired with the parameter.
   * If paired with a ParameterList, will return the first value
   * in the ParameterList otherwise will return the paired value.
   * 
   * 
   * @param parameter
   * @return Object
   */
  public Object get(String parameter)
  {
    // A missing name and a name stored with a null value both return null.
    Object value = params.get( parameter );
    Object rval = null;
    
    if( value instanceof ParameterList )
    {
      rval = ((ParameterList)value).getFirst();
      if( rval != null )
      {
    	  LOG.debug("Parameters.get: Found multiple values for parameter, " + parameter + "; returning first value from values list: " + ((ParameterList)value).toString() + ".");
      }    	  
    }
    else
    {
      rval = value;
    }
    
    return rval;    
  }
  
  /**
   * Returns all values paired with the parameter.
   * If paired with a ParameterList, will return all values
   * in the ParameterList otherwise a list holding the single value.
   * 
   * 
   * @param parameter
   * @return List
   */
  public List getAll(String parameter)
  {
    // A missing name yields a one-element list holding null, not an empty list.
    Object value = params.get( parameter );
    List rval = new ArrayList();
    
    if( value instanceof ParameterList )
    {
      // The values are copied, so changing the returned list does not touch the stored
      // ParameterList.
      rval.addAll(((ParameterList)value).getCollection());  
    }
    else
    {
      rval.add(value);
    }
    
    return rval;    
  }
  
  /**
   * The prefix match is case-sensitive and follows HashMap order. An empty pattern matches every
   * key. Values come through get, so multi-valued names contribute their first value only.
   */
  public List getAllStartingWith(String pattern)
  {
    Set keySet = params.keySet();
    List rval = new ArrayList();
    String key = null;
    Object value = null;
    
    Iterator i = keySet.iterator();
    while(i.hasNext())
    {
      key = (String) i.next();
      if( key.startsWith(pattern) )
      {
        value = get(key);
        rval.add(value);
      }
    }
    return rval;
  }
  
  /**
   * Returns String values paired with the parameter.
   * If values for parameter are a ParameterList, will return first value
   * in list; otherwise returns parameter value. Else On failure return null.
   * 
   * 
   * @param parameter
   * @return String
   */
  public String getString(String parameter)
  {
    // A non-String value throws ClassCastException.
    Object value = params.get( parameter );
    String rval = null;
    if( value instanceof ParameterList )
    {
      rval = (String) ((ParameterList)value).getFirst();
      if( rval != null )
      {
    	LOG.debug("Parameters.getString: Found multiple values for parameter, " + parameter + "; returning first value from values list: " + ((ParameterList)value).toString() + ".");
      }
    }
    else
    {
      rval = (String) value;
    }
    return rval;
  }
  
  /**
   * Returns Boolean values paired with the parameter.
   * If values for parameter are a ParameterList, will return first value
   * in list; otherwise returns parameter value. Else On failure return null.
   * 
   * 
   * @param parameter
   * @return Boolean
   */
  public Boolean getBoolean(String parameter)
  {
    // loadParameters stores only Strings or lists of Strings for request names. A Boolean can only
    // come from put or a session attribute; anything else throws ClassCastException.
    Object value = params.get( parameter );
    Boolean rval = null;
    if( value instanceof ParameterList )
    {
      rval = (Boolean) ((ParameterList)value).getFirst();
      if( rval != null )
      {
    	LOG.debug("Parameters.getBoolean: Found multiple values for parameter, " + parameter + "; returning first value from values list: " + ((ParameterList)value).toString() + ".");
      }
    }
    else
    {
      rval = (Boolean) value;
    }
    return rval;
  }
  
  /**
   * Returns Integer values paired with the parameter.
   * If values for parameter are a ParameterList, will return first value
   * in list; otherwise returns parameter value. Else On failure return null.
   * 
   * 
   * @param parameter
   * @return Integer
   */
  public Integer getInteger(String parameter)
  {
    // As with getBoolean, an Integer can only come from put or a session attribute; anything else
    // throws ClassCastException.
    Object value = params.get( parameter );
    Integer rval = null;
    if( value instanceof ParameterList )
    {
      rval = (Integer) ((ParameterList)value).getFirst();
      if( rval != null )
      {
    	LOG.debug("Parameters.getInteger: Found multiple values for parameter, " + parameter + "; returning first value from values list: " + ((ParameterList)value).toString() + ".");
      }
    }
    else
    {
      rval = (Integer) value;
    }
    return rval;
  }
  
  /**
   * Puts values in parameter Map.
   * Note: Will not put in list with registered parameters
   * 
   * 
   * @param parameter
   * @param value
   */
  public void put(String parameter, Object value)
  {
    // Null names are ignored and null values are allowed. The name is not registered, so
    // loadParameters will not refresh it.
    if(parameter != null)
    {
      params.put( parameter, value );
    }
  }
  
  /**
   * Removes values for parameter from Map.
   * @param parameter
   * @return Object
   */
  public Object remove(String parameter)
  {
     return parameter == null ? null : params.remove( parameter );    
  }
  
  /**
   * Duplicates are kept. A name registered twice appears twice in the name lists.
   */
  public void registerSessionParameter(String parameter)
  {
    if(parameter != null)
    {
      registeredSessionParameters.add(parameter);
    }
  }
  
  /**
   * Removes parameter from registered
   * parameter list.
   * 
   * @param parameter
   */
   public void deregisterSessionParameter(String parameter)
   {
     if(parameter != null)
     {
       // List.remove drops only the first occurrence of a duplicated name.
       registeredSessionParameters.remove(parameter);
     }
   }
   
   public void registerRequestParameter(String parameter)
   {
     if(parameter != null)
     {
       registeredRequestParameters.add(parameter);
     }
   }
   
   /**
    * Removes parameter from registered
    * parameter list.
    * 
    * @param parameter
    */
    public void deregisterRequestParameter(String parameter)
    {
      if(parameter != null)
      {
        registeredRequestParameters.remove(parameter);
      }
    }
    
   /**
    * Returns an unmodifiable List of all
    * registered session parameter names.
    * 
    * @return
    */
   public List getRegisteredSessionParameterNames()
   {
     // This is a read-only view backed by the live list, so later register calls show up in it.
     return Collections.unmodifiableList(registeredSessionParameters);
   }
   
   /**
    * Returns a List of all of the values of registered
    * session parameters.
    * 
    * @return List
    */
   public List getRegisteredSessionParameters()
   {
     List list = new ArrayList( registeredSessionParameters.size() );
     Iterator i = registeredSessionParameters.iterator();
     while(i.hasNext())
     {
       // Values follow registration order. A name never loaded gives null.
       list.add( params.get( i.next() ) );
     }
     return list;
   }
   
   /**
    * Returns an unmodifiable List of all
    * registered request parameter names.
    * 
    * @return
    */
   public List getRegisteredRequestParameterNames()
   {
     return Collections.unmodifiableList(registeredRequestParameters);
   }
   
   /**
    * Returns a List of all of the values of registered
    * request parameters.
    * 
    * @return List
    */
   public List getRegisteredRequestParameters()
   {
     List list = new ArrayList( registeredRequestParameters.size() );
     Iterator i = registeredRequestParameters.iterator();
     while(i.hasNext())
     {
       // A multi-valued name contributes its ParameterList object, not its separate values.
       list.add( params.get( i.next() ) );
     }
     return list;
   }
   
   /**
    * Returns an unmodifiable List of all
    * registered parameter names.
    * 
    * @return List
    */
   public List getRegisteredParameterNames()
   {
     // This is a snapshot copy: registrations made after this call do not appear in it.
     List list = new ArrayList( registeredSessionParameters.size()
                                + registeredRequestParameters.size() );
     
     list.addAll(registeredSessionParameters);
     list.addAll(registeredRequestParameters);
     
     return Collections.unmodifiableList(list);
   }
   
   /**
    * Returns a List of all of the values of registered parameters.
    * 
    * @return List
    */
   public List getRegisteredParameters()
   {
     List list = new ArrayList( registeredSessionParameters.size()
                                + registeredRequestParameters.size() );
     
     Object value = null;
     
     // Session values are added as stored, while request ParameterLists are flattened below. The
     // list can therefore be longer than the number of names; for example, 1 session name plus 1
     // request name with 2 values gives 3 entries.
     Iterator i = registeredSessionParameters.iterator();
     while(i.hasNext())
     {
       list.add( params.get( i.next() ) );
     }
     
     i = registeredRequestParameters.iterator();
     while(i.hasNext())
     {
       value = params.get( i.next() );
       if(  value instanceof ParameterList )
       {
         list.addAll( ((ParameterList)value).getCollection() );
       }
       else
       {
         list.add( value );
       }
     }
     
     return list;
   }
  
  /**
   * Accessor for current HttpServletRequest.
   * @return HttpServletRequest
   */
  public HttpServletRequest getRequest()
  {
    // This is null until loadParameters has run.
    return this.request;
  }
  
  /**
   * Accessor for current HttpSession
   * @return HttpSession
   */
  public HttpSession getSession()
  {
    return this.session;
  }
  
  /*
   * Helper call for debugging / error output.
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    Iterator iterator = params.keySet().iterator();
    while (iterator.hasNext()) 
    {
      Object key = iterator.next();
      buf.append("\nKey: "+key+"\n");
      buf.append("Value: "+(key == null ? "no value for null key" : "["+params.get(key)+"]\n"));
    }
   return buf.toString();
	}

  static Class parametersClass;

  /**
   * Turns the checked ClassNotFoundException into an Error so the method can be called from a
   * static field initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ex) 
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

      /**
       * Holds every value of one multi-valued request name, in the order the enumeration returned
       * them. Only this class creates instances.
       */
      private static class ParameterList
      {
        private List values = null;
        
        /**
         * Default constructor
         *
         */
        public ParameterList()
        {
          values = new LinkedList();
        }
        
        public boolean add(Object o)
        {
          return values.add(o);
        }
        
        public boolean addAll(Collection c)
        {
          return values.addAll(c);
        }
        
        /**
         * Returns null for an empty list instead of throwing.
         */
        public Object getFirst()
        {
          Object value = null;
          if(!values.isEmpty())
          {
            value = values.get( 0 );
          }
          return value;
        }
        
        public Object get(int index)
        {
          return values.get( index );
        }
        
        public Object remove(int index)
        {
          return values.remove( index );
        }
        
        public int size()
        {
          return values.size();
        }
        
        public boolean isEmpty()
        {
          return values.isEmpty();
        }
        
        /**
         * Returns the live backing list, not a copy.
         */
        protected Collection getCollection()
        {
          return values;
        }
        
        /**
         * Each value is prefixed with a comma: "a","b" gives ",a,b".
         */
        public String toString()
        {
          StringBuffer buf = new StringBuffer();
          Iterator iterator = values.iterator();
          while (iterator.hasNext()) 
          {
            buf.append(","+iterator.next());
          }          
         return buf.toString();
        }
    }
}
