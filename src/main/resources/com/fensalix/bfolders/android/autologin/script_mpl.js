/* Login form helpers for AutoLogin. Loaded through a javascript: URL, so this file uses no
   line comments and no percent sign. */
var bfoldersLogin = (function () {
  function visible(el) {
    if (!el || el.disabled || el.type === 'hidden') { return false; }
    var style = window.getComputedStyle ? window.getComputedStyle(el) : null;
    return !style || (style.display !== 'none' && style.visibility !== 'hidden');
  }
  function isTextInput(el) {
    var t = (el.type || 'text').toLowerCase();
    return el.tagName === 'INPUT' && (t === 'text' || t === 'email' || t === 'tel');
  }
  function findPassword(doc) {
    var inputs = doc.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++) {
      if ((inputs[i].type || '').toLowerCase() === 'password' && visible(inputs[i])) { return inputs[i]; }
    }
    return null;
  }
  function findUser(doc, password) {
    var scope = password.form ? password.form.elements : doc.getElementsByTagName('input');
    var user = null;
    for (var i = 0; i < scope.length; i++) {
      var el = scope[i];
      if (el === password) { break; }
      if (isTextInput(el) && visible(el)) { user = el; }
    }
    return user;
  }
  function setValue(el, value) {
    el.focus();
    el.value = value;
    var names = ['input', 'change'];
    for (var i = 0; i < names.length; i++) {
      var ev = doc().createEvent('HTMLEvents');
      ev.initEvent(names[i], true, true);
      el.dispatchEvent(ev);
    }
    el.blur();
  }
  function doc() { return document; }
  function submit(password) {
    var form = password.form;
    if (!form) { return; }
    var buttons = form.querySelectorAll('button[type=submit], input[type=submit], button:not([type])');
    if (buttons.length > 0) { buttons[0].click(); }
    else if (form.requestSubmit) { form.requestSubmit(); }
    else { form.submit(); }
  }
  return {
    /* mode is the LoginAidMode key: S fills and submits, anything else only fills. */
    fill: function (user, pass, mode) {
      var password = findPassword(doc());
      if (!password) { return false; }
      var userField = findUser(doc(), password);
      if (userField && user.length > 0) { setValue(userField, user); }
      setValue(password, pass);
      if (mode === 'S') { submit(password); }
      return true;
    }
  };
})();
