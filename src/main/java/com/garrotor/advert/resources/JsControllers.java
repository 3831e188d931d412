/*
 * Holds JavaScript source as Java constants; evaluating each string defines a constructor and then
 * creates one global instance, `mraid` or `vrvsdk`, which forwards calls to a bridge object named
 * `inova_android_mraid` or `inova_android_vrvsdk`. Object arguments are turned into JSON strings
 * before they cross the bridge, and object results come back as JSON strings that are parsed.
 * Calls go the other way too: native code is meant to reach listeners through the
 * `notify*EventListeners` functions, and `vrvsdk.executeCallback` runs a stored callback with
 * parsed JSON.
 */
package com.garrotor.advert.resources;

/**
 * Only static string constants live here. In the MRAID script, `eventListeners` maps each event
 * name to an array of listeners, and `eventListenersLength` counts event names rather than
 * listeners. Each `notify*` helper builds an object whose `call(ref)` passes its captured
 * arguments to each listener in the order they were added. `addEventListener` and
 * `removeEventListener` reach the bridge's `onAdd`/`onRemove` hook on every path, including
 * ignored duplicates (matched with ===) and unknown events. An `expand` with two or more arguments
 * fires `error` listeners with `expand` and skips the bridge. In `vrvsdk`, the first stored
 * callback yields `vrvsdk.callbacks[0]` and the next `[1]`. Entries are never removed, so those
 * indices stay valid; a missing callback is sent as ''.
 */
public class JsControllers {

	/** MRAID controller javascript. Each call is forwarded to the native 'inova_android_mraid' bridge object.
	 *  Event listeners registered from JavaScript are kept and notified here.
	 */
	public static final String MRAID_CONTROLLER_JS =
			"function MRAIDController() {\r\n" + 
			"	var thisInstance = this;\r\n" + 
			"	\r\n" + 
			"	this.eventListeners = new Array(); // ['event'] = Array(listener1, listener2, ...)\r\n" + 
			"	this.eventListenersLength = 0;\r\n" + 
			"	\r\n" + 
			"	/**** MRAID methods ****/\r\n" + 
			"	this.getState = function() {\r\n" + 
			"		return inova_android_mraid.getState();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getVersion = function() {\r\n" + 
			"		return inova_android_mraid.getVersion();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getPlacementType = function() {\r\n" + 
			"		return inova_android_mraid.getPlacementType();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.isViewable = function() {\r\n" + 
			"		return inova_android_mraid.isViewable();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.open = function(url) {\r\n" + 
			"		inova_android_mraid.open(url);\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.close = function() {\r\n" + 
			"		inova_android_mraid.close();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.useCustomClose = function(useCustom) {\r\n" + 
			"		inova_android_mraid.useCustomClose(useCustom);\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.expand = function() {\r\n" + 
			"		var countArgs = arguments.length;\r\n" + 
			"		if (countArgs == 0) {\r\n" + 
			"			inova_android_mraid.expand();\r\n" + 
			"		} else if (countArgs == 1) {\r\n" + 
			"			if (arguments[0] == undefined || arguments[0].length == 0) {\r\n" + 
			"				inova_android_mraid.expand();\r\n" + 
			"			} else {\r\n" + 
			"				inova_android_mraid.expand(arguments[0]);\r\n" + 
			"			}\r\n" + 
			"		} else {\r\n" + 
			"			thisInstance.notifyErrorEventListeners(\"Invalid number of arguments\", \"expand\");\r\n" + 
			"		}\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.resize = function() {\r\n" + 
			"		inova_android_mraid.resize();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getDefaultPosition = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getDefaultPosition());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getCurrentPosition = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getCurrentPosition());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getMaxSize = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getMaxSize());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getScreenSize = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getScreenSize());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getExpandProperties = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getExpandProperties());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.setExpandProperties = function(properties) {\r\n" + 
			"		inova_android_mraid.setExpandProperties(JSON.stringify(properties));\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getResizeProperties = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getResizeProperties());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.setResizeProperties = function(properties) {\r\n" + 
			"		inova_android_mraid.setResizeProperties(JSON.stringify(properties));\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.getOrientationProperties = function() {\r\n" + 
			"		return JSON.parse(inova_android_mraid.getOrientationProperties());\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.setOrientationProperties = function(properties) {\r\n" + 
			"		inova_android_mraid.setOrientationProperties(JSON.stringify(properties));\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.supports = function(value) {\r\n" + 
			"		return inova_android_mraid.supports(value);\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.storePicture = function(uri) {\r\n" + 
			"		inova_android_mraid.storePicture(uri);\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.createCalendarEvent = function(parameters) {\r\n" + 
			"		inova_android_mraid.createCalendarEvent(JSON.stringify(parameters));\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.playVideo = function(uri) {\r\n" + 
			"		inova_android_mraid.playVideo(uri);\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	/**\r\n" + 
			"	 *  @param1 event - string, name of event to listen for\r\n" + 
			"	 *  @param2 listener - function to execute\r\n" + 
			"	 */\r\n" + 
			"	this.addEventListener = function(event, listener) {\r\n" + 
			"		if (thisInstance.listenerExists(event, listener)) {\r\n" + 
			"			thisInstance.notifyErrorEventListeners(\"Listener is already registered. Ignoring call.\", \"addEventListener\");\r\n" + 
			"			inova_android_mraid.onAddEventListener();\r\n" + 
			"			return;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		if (thisInstance.eventListeners[event] == undefined) {\r\n" + 
			"			thisInstance.eventListeners[event] = new Array();\r\n" + 
			"			thisInstance.eventListenersLength++;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		thisInstance.eventListeners[event].push(listener);\r\n" + 
			"		inova_android_mraid.onAddEventListener();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	/**\r\n" + 
			"	 * If no listener function is specified, then all functions listening to the event will be removed. \r\n" + 
			"	 */\r\n" + 
			"	this.removeEventListener = function(event, listener) {\r\n" + 
			"		if (listener == undefined) {\r\n" + 
			"			thisInstance.removeAllEventListeners(event);\r\n" + 
			"			inova_android_mraid.onRemoveEventListener();\r\n" + 
			"			return;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		var arr = thisInstance.eventListeners[event];\r\n" + 
			"		if (arr == undefined) {\r\n" + 
			"			inova_android_mraid.onRemoveEventListener();\r\n" + 
			"			return;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		var removed = false;\r\n" + 
			"		for (var i = 0; i < arr.length; i++) {\r\n" + 
			"			if (arr[i] === listener) {\r\n" + 
			"				if (arr.length == 1) {\r\n" + 
			"					thisInstance.removeAllEventListeners(event);\r\n" + 
			"				} else {\r\n" + 
			"					arr.splice(i, 1);\r\n" + 
			"				}\r\n" + 
			"				removed = true;\r\n" + 
			"				break;\r\n" + 
			"			}\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		inova_android_mraid.onRemoveEventListener();\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	/**** end of MRAID methods ****/\r\n" + 
			"	\r\n" + 
			"	this.removeAllEventListeners = function(event) {\r\n" + 
			"		if (thisInstance.eventListeners.hasOwnProperty(event)) {\r\n" + 
			"			delete this.eventListeners[event];\r\n" + 
			"			thisInstance.eventListenersLength--;\r\n" + 
			"		}\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.listenerExists = function(event, listener) {\r\n" + 
			"		var arr = thisInstance.eventListeners[event];\r\n" + 
			"		if (arr === undefined || arr.length == 0) {\r\n" + 
			"			return false;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		for (var i = 0; i < arr.length; i++) {\r\n" + 
			"			if (arr[i] === listener) {\r\n" + 
			"				return true;\r\n" + 
			"			}\r\n" + 
			"		}\r\n" + 
			"	};\r\n" + 
			"		\r\n" + 
			"	this.notifyEventListeners = function(event, callObject) {\r\n" + 
			"		var arr = thisInstance.eventListeners[event];\r\n" + 
			"		if (arr === undefined) {\r\n" + 
			"			return;\r\n" + 
			"		}\r\n" + 
			"		\r\n" + 
			"		for (var i = 0; i < arr.length; i++) {\r\n" + 
			"			callObject.call(arr[i]);\r\n" + 
			"		}\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.notifyReadyEventListeners = function() {\r\n" + 
			"		thisInstance.notifyEventListeners(\"ready\", new function() {\r\n" + 
			"			this.call = function(ref) {\r\n" + 
			"				ref();\r\n" + 
			"			};\r\n" + 
			"		});\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.notifyErrorEventListeners = function(message, error) {\r\n" + 
			"		thisInstance.notifyEventListeners(\"error\", new function() {\r\n" + 
			"			this.call = function(ref) {\r\n" + 
			"				ref(message, error);\r\n" + 
			"			};\r\n" + 
			"		});\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.notifyStateChangeEventListeners = function(state) {\r\n" + 
			"		thisInstance.notifyEventListeners(\"stateChange\", new function() {\r\n" + 
			"			this.call = function(ref) {\r\n" + 
			"				ref(state);\r\n" + 
			"			};\r\n" + 
			"		});\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.notifyViewableChangeEventListeners = function(onScreen) {\r\n" + 
			"		thisInstance.notifyEventListeners(\"viewableChange\", new function() {\r\n" + 
			"			this.call = function(ref) {\r\n" + 
			"				ref(onScreen);\r\n" + 
			"			};\r\n" + 
			"		});\r\n" + 
			"	};\r\n" + 
			"	\r\n" + 
			"	this.notifySizeChangeEventListeners = function(width, height) {\r\n" + 
			"		thisInstance.notifyEventListeners(\"sizeChange\", new function() {\r\n" + 
			"			this.call = function(ref) {\r\n" + 
			"				ref(width, height);\r\n" + 
			"			};\r\n" + 
			"		});\r\n" + 
			"	};\r\n" + 
			"}\r\n" + 
			"var mraid = new MRAIDController();";


	/**
	 * VerveSDK javascript. All methods are exposed to JavaScript through JS bridge object implemented in native code.
	 * A callback is kept in vrvsdk.callbacks and handed to the bridge as the expression that finds it
	 * there, which executeCallback evaluates, so the callback keeps its closure.
	 */
	public static final String VRVSDK_CONTROLLER_JS =
			"function VRVSDKController() {\r\n" +
			"	\r\n" +
			"	this.callbacks = [];\r\n" +
			"	\r\n" +
			"	this.callbackSource = function(callback) {\r\n" +
			"		this.callbacks.push(callback);\r\n" +
			"		return 'vrvsdk.callbacks[' + (this.callbacks.length - 1) + ']';\r\n" +
			"	}\r\n" +
			"	\r\n" +
			"	this.executeCallback = function(sJson, sCallback) {\r\n" +
			"		var json = JSON.parse(sJson);\r\n" +
			"		var callback = new Function('return ' + sCallback + ';')();\r\n" +
			"		callback(json);\r\n" +
			"	}\r\n" +
			"	\r\n" +
			"	this.canOpen = function(url, callback) {\r\n" +
			"		if (callback == undefined) {\r\n" +
			"			inova_android_vrvsdk.canOpen(url, '');\r\n" +
			"		} else {\r\n" +
			"			inova_android_vrvsdk.canOpen(url, this.callbackSource(callback));\r\n" +
			"		}\r\n" +
			"	}\r\n" +
			"	\r\n" +
			"	this.share = function(service, text, url, imageUrl, callback) {\r\n" +
			"		if (callback == undefined) {\r\n" +
			"			inova_android_vrvsdk.share(service, text, url, imageUrl, '');\r\n" +
			"		} else {\r\n" +
			"			inova_android_vrvsdk.share(service, text, url, imageUrl, this.callbackSource(callback));\r\n" +
			"		}\r\n" +
			"	}\r\n" +
			"	\r\n" +
			"	this.scheduleLocalNotification = function(text, date, callback) {\r\n" +
			"		if (callback == undefined) {\r\n" +
			"			inova_android_vrvsdk.scheduleLocalNotification(text, date.toUTCString(), '');\r\n" +
			"		} else {\r\n" +
			"			inova_android_vrvsdk.scheduleLocalNotification(text, date.toUTCString(), this.callbackSource(callback));\r\n" +
			"		}\r\n" +
			"	}\r\n" +
			"}\r\n" +
			"var vrvsdk = new VRVSDKController();";

}
