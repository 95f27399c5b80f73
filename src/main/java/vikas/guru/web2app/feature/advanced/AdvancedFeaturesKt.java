/*
 * Holds a JavaScript snippet for injection into a page; it reports, once, the milliseconds from
 * injection to the first change under the document body.
 */
package vikas.guru.web2app.feature.advanced;

public final class AdvancedFeaturesKt {
    /**
     * The window flag stops a second injection from running; the observer is set up only when
     * window.Web2App.onPageLoad exists, and it disconnects after the first callback.
     */
    public static final String PERFORMANCE_JS = "\n(function(){\n  if(window.__w2aPerf)return;window.__w2aPerf=1;\n  var t0=performance.now();\n  try{\n    if(window.Web2App&&window.Web2App.onPageLoad){\n      var observer=new MutationObserver(function(){\n        var t1=performance.now();\n        try{window.Web2App.onPageLoad(Math.round(t1-t0));}catch(e){}\n        observer.disconnect();\n      });\n      if(document.body){observer.observe(document.body,{childList:true,subtree:true});}\n      else{document.addEventListener('DOMContentLoaded',function(){observer.observe(document.body,{childList:true,subtree:true});});}\n    }\n  }catch(e){}\n})();\n";
}
