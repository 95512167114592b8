/*
 * Static helpers that build strings from text and integers, close several kinds of resources, and
 * log only when a value is present. closeResource chooses its action from the runtime type: an
 * AutoCloseable is closed, an ExecutorService is shut down and awaited, a TypedArray is recycled,
 * and any other type is rejected.
 */
package unnamed;

import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class StringsAndResources 
{
	/*******************************************************************/
	/*** @brief Concatenation de strings                             ***/
	/*******************************************************************/
		
	// ----- String -----
    public static String concatStringInt(String prefix, int value)
    {
    	return new StringBuilder(prefix).append(value).toString();
    }
    
	public static String concatStringIntStringInt(String str1, int i1, String str2, int i2)
    {
    	return new StringBuilder(str1)
    			.append(i1)
    			.append(str2)
    			.append(i2)
    			.toString();
    }

	/*******************************************************************/
	/*** @brief IO / JVM                                             ***/
	/*******************************************************************/
	public static void closeResource(@NonNull Object resource) throws Exception
	{
		// AutoCloseable is checked first, so an object that is both closeable and an executor is
		// handled only through close().
		if (resource instanceof AutoCloseable closeable) 
	    {
	        closeable.close(); 
	    }
	    else if (resource instanceof ExecutorService executorService) 
	    {
	        // The shared common pool is returned untouched; no shutdown call is ever made on it.
	        if (executorService == ForkJoinPool.commonPool()) 
	        {
	            return; 
	        }

	        boolean terminated = executorService.isTerminated();
	        if (terminated) 
	        {
	            return; 
	        }

	        executorService.shutdown();
	        boolean interrupted = false;

	        while (true) 
	        {
	            try 
	            {
	                // Waits in one-day slices until termination, and a timeout just loops again,
	                // so the call blocks until every task has ended.
	                if (executorService.awaitTermination(1L, TimeUnit.DAYS)) break; 
	            } 
	            catch (InterruptedException iex) 
	            {
	                // On the first interrupt, shutdownNow cancels the queued tasks; later
	                // interrupts only keep the wait going.
	                if (!interrupted) 
	                {
	                	executorService.shutdownNow();
	                    interrupted = true;
	                }
	            }
	        }

	        if (interrupted) 
	        {
	            // Restores the interrupt flag that was consumed during the wait, so callers can
	            // still see it.
	            Thread.currentThread().interrupt(); 
	        }
	    } 
	    else if (resource instanceof TypedArray typedArray) 
	    {
	        typedArray.recycle(); 
	    } 
	    else 
	    {
	        throw new IllegalArgumentException(); // Unsupported type
	    }
	}

	/*******************************************************************/
	/*** @brief Call the logger when the object is not null          ***/
	/*******************************************************************/
	public static void runIfNotNull(final @Nullable Object obj)
	{
	    // A null input returns without logging, and any non-null object triggers a Logger.log call
	    // with no arguments.
	    if (obj == null) 
	    {
	        return;
	    }
	    Logger.log();
	}
}
