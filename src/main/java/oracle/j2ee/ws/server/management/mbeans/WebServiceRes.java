/*
 * Supplies the English description texts for the attributes and operations of the web service
 * management MBeans, each keyed by a short identifier. ListResourceBundle calls getContents to get
 * the key/text table and answers getString and getObject lookups from it. The table has three
 * groups of entries: one for operation-level MBeans, one for port-level MBeans, and one for
 * service and port lifecycle, state and statistics. A caller supplies a key and receives the
 * matching sentence for display.
 */
package oracle.j2ee.ws.server.management.mbeans;

import java.util.ListResourceBundle;

/**
 * Lookups go through the standard ResourceBundle API, for example ResourceBundle.getBundle with
 * this class's fully qualified name followed by getString(key). An unknown key makes getString
 * throw MissingResourceException rather than return null.
 */
public class WebServiceRes extends ListResourceBundle {    
    /**
     * Each row is a {key, text} pair. Keys must be unique across the whole table, because
     * ListResourceBundle loads all rows into one map and a repeated key would replace the earlier
     * text. For example, getString("fault_count") yields "The number of faults for an operation",
     * and "total_fault" is its port-level counterpart. The logging_level text is joined from
     * several literals at compile time into a single value.
     */
    static final Object[][] contents = {
        {"WebServiceOperation_desc", "This MBean represents each operation of a WebService endpoint in the runtime."},  
        {"output_encoding", "Encoding of the output message."},
        {"input_encoding", "Encoding of the input message."},
        {"operation_test_page", "URL of the test page of this operation"},
        {"operation_test_page_path", "Path part of the URL of the operation test page"},
        {"sample_request", "Sample request message"},
        {"sample_response", "Sample response message"},
        {"operation_event_provider", "Determines if the operation is an event provider"},
        {"operation_statistics_provider", "Determines if the operation is a statistics provider"},
        {"operation_state_manageable", "Determines if the operation is state manageable"},
        {"operation_stats", "The JSR77 Stats object"},
        {"operation_object_name", "The ObjectName for this WebServiceOperation Mbean"},
        {"operation_string_object_name", "Name of the Webservice Operation"},
        {"overloaded", "Determines if the operation is overloaded."},
        {"operation_fault_occured", "mark this web service operation as having had a fault"},
        {"active_range_oper", "The number of concurrent threads accessing the operation"},
        {"service_time_oper", "Get time stats for service time of operation (time acually executing a request)"},
        {"fault_count", "The number of faults for an operation"},
        {"response_range", "Range statistic for the number of bytes in operation response message"},
        {"request_range", "Range statistic for the number of bytes in operation request message"},
        {"response_count", "Number of bytes in operation response message"},
        {"request_count", "Number of bytes in operation request message"},
        {"response_total", "Sum total number of bytes in all operation response messages"},
        {"request_total", "Sum total number of bytes in all operation request messages"},
        {"stats_oper", "Deprecated: The JSR77 Stats object. All statistics exposed by web service operation Stats object are now available as individual attributes. Please conform to JMX framework and improve portability by NOT using Stats objects, especially on client"},
        
        {"WebServicePort_desc", "This MBean represents each WebService endpoint in the runtime."},  
        {"port_style", "The style of the WebService port, i.e. rpc, document"},
        {"wsdl_string", "A string version of the WSDL document"},  
        {"implementation_type", "The type of the implementation, e.g, JMX, CORBA"},
        {"implementation_version", "The version identifier of the service implementation"},
        {"wsdl_version", "The version of the WSDL"},
        {"address", "The address of the web service port"},
        {"port_path", "The path part of the address of the web service port"},
        {"web_module_name", "Name of the web module on which this port is based"},
        {"logging_level", "The logging level for this port.  Valid levels are: "
                        + "NULL, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST.  "
                        + "The value NULL means that the logging level of each oracle.webservices.* "
                        + "logger is used directly.  Otherwise the finer of this logging level and "
                        + "each oracle.webservices.* logger level is used to determine what messages "
                        + "are logged."},
        
        {"ServiceName_desc", "Name of the service"},
        {"ServiceNamespace_desc", "Namespace of the service"},
        {"operation_description", "The Web Service Operations"},
        {"start_time", "The time at which the Service was started"},
        {"state", "State of the Webservice"},
        {"event_provider", "Determines if the service is an event provider"},
        {"statistics_provider", "Determines if the service is a statistics provider"},
        {"state_manageable", "Determines if the service is state manageable"},
        {"stats", "Deprecated: The JSR77 Stats object. All statistics exposed by web service Stats object are now available as individual attributes. Please conform to JMX framework and improve portability by NOT using Stats objects, especially on client"},
        {"object_name", "The ObjectName for this WebServicePort Mbean"},
        {"event_types", "Types of events"},
        {"string_object_name", "Name of the Webservice Port"},
        {"start", "Starts the Webservice"},
        {"startRecursive", "Starts the Webservice"},
        {"stop", "Stops the Webservice"},
        {"state_running", "The Webservice is running" },
        {"state_stopped", "The Webservice is in a stopped state" },
        {"state_failed", "The Webservice is in a failed state"},
        {"expose_wsdl", "Is the WSDL published"},
        {"add_operation", "Adds the specified object name as MBean for web service operation."},
        {"operation_name", "ObjectName of the web service operation MBean"},
        {"fault_occured", "mark this web service port as having had a fault in one of operations"},
        {"active_range", "The number of concurrent threads accessing the service"},
        {"req_parsetime", "Parse time for web service; amount of time parsing requests"},
        {"req_unmarshall_time", "Time to deserialize xml and bind to object; amount of time unmarshalling requests for web service"},
        {"res_marshall_time", "Time to serialize object to xml; amount of time marshalling responses for web service"},
        {"service_time", "Access time for web service; amount of time servicing requests"},
        {"total_fault", "get the total number of faults of this endpoint"}
        
    };
    
    /**
     * ListResourceBundle calls this the first time it needs a lookup and caches the map it builds.
     * After that first lookup, that bundle instance does not see edits to the array.
     */
    protected Object[][] getContents() {
        // Hands back the shared static array itself, not a copy, so every instance of this bundle
        // reads the same rows.
        return contents;
    }
}
