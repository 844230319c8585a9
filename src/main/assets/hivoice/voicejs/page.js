// Shared by the panels index.html and indexAI.html: calls into the Java bridge the page was given
// (absent members are skipped), element lookup, and a bridge object that accepts and ignores the
// calls a page does not need to act on.
var page = {
  caller: function (app) {
    return function (name) {
      var args = Array.prototype.slice.call(arguments, 1);
      if (app && typeof app[name] === 'function') {
        return app[name].apply(app, args);
      }
    };
  },
  el: function (id) { return document.getElementById(id); },
  lenient: function (bridge) {
    return typeof Proxy === 'function'
      ? new Proxy(bridge, { get: function (target, key) { return key in target ? target[key] : function () {}; } })
      : bridge;
  }
};
