/*
 * Checked exception for report engine failures, with constructors taking a message, a cause, both,
 * or neither.
 */
package com.cyvonia.ezReport.engine;

/**
 * 
 * 报表引擎异常类
 * 
 */
public class EngineException extends Exception
{

    public EngineException(String message)
    {
        super(message);
    }
    
    public EngineException(Throwable th){
        super(th);
    }
    
    public EngineException(){
        super();
    }
    
    public EngineException(String message,Throwable th){
    	super(message,th);    	
    }
}
