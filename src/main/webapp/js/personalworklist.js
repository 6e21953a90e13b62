/*
 * The scripts of the personal worklist's view, the portlet's page and the module's: personalWorklist(ns, names, worklists,
 * actions) defines the functions that the page's selects, table and note icons call, each named with the namespace ns.
 * names: the worklist form (form) and its owner, group, row, column and sort fields, the field that carries the action
 * (id ns + "action"), the checkboxes (checkbox), the notes form (notes) and its patient, encounter and facility fields;
 * worklists: each owner's worklists, as options, in the order of the owner select; actions: the actions of a selected
 * patient (select), a sort (sort) and a follow-up date (followup).
 */
function personalWorklist(ns, names, worklists, actions) {
  function form() { return document.forms[names.form]; }
  function submit(action) {
    document.getElementById(ns + "action").value = action;
    form().submit();
  }
  window[ns + "doChangeOwner"] = function () {
    var owned = worklists[form()[names.owner].selectedIndex], select = form()[names.group];
    select.options.length = 0;
    for (var i = 0; i < owned.length; i++) select.options[i] = owned[i];
    form().submit();
  };
  window[ns + "doGroupUpdate"] = function () { form().submit(); };
  window[ns + "handleTableCell"] = function (row, column, target) {
    // A row's checkbox calls with its row and column only: it marks the row for Delete Patient.
    if (target === undefined) return;
    form()[names.row].value = row;
    form()[names.column].value = column;
    submit(actions.select);
  };
  window[ns + "sortTable"] = function (column) {
    form()[names.sort].value = column;
    submit(actions.sort);
  };
  window[ns + "CheckAll"] = function (checked) {
    var boxes = form().elements[names.checkbox];
    if (boxes == null) return;
    if (boxes.length == null) boxes = [boxes];
    for (var i = 0; i < boxes.length; i++) boxes[i].checked = checked;
  };
  window[ns + "changeFollowupDate"] = function (field, row) {
    if (field.value == field.defaultValue) return;
    form()[names.row].value = row;
    submit(actions.followup);
  };
  window[ns + "viewNotes"] = function (patient, encounter, facility) {
    var notes = document.forms[names.notes];
    notes[names.patient].value = patient;
    notes[names.encounter].value = encounter;
    notes[names.facility].value = facility;
    notes.submit();
  };
}

/*
 * The scripts of the personal worklist's edit page, the portlet's and the module's: personalWorklistEdit(ns, names)
 * defines doSwitch(), which the worklist to share calls when it changes (a click of the Switch button, id ns + "switch"),
 * and the functions of the page's buttons, each named with the namespace ns; the form of the Switch button posts the
 * worklists and the allowed users. A worklist added or removed is added to or removed from the default worklist and the
 * worklist to share too. names: the default worklist (defaults), the worklists (worklists), the worklist to share (share),
 * the available and allowed users (available, allowed), find user (find), and the fields posted with the worklists and the
 * allowed users, names separated by ":" (groups, users).
 */
function personalWorklistEdit(ns, names) {
  var form = document.getElementById(ns + "switch").form;
  function list(name) { return form[name]; }
  window.doSwitch = function () { document.getElementById(ns + "switch").click(); };
  window[ns + "addWorklist"] = function (name) {
    var worklists = list(names.worklists).options;
    for (var i = 0; i < worklists.length; i++) if (worklists[i].value == name) return;
    if (name == "") return;
    list(names.worklists).add(new Option(name, name));
    list(names.defaults).add(new Option(name, name));
    list(names.share).add(new Option(name, name));
  };
  window[ns + "removeWorklist"] = function () {
    var worklists = list(names.worklists), lists = [list(names.defaults), list(names.share)];
    if (worklists.selectedIndex < 0) return;
    for (var l = 0; l < lists.length; l++)
      for (var i = lists[l].options.length - 1; i >= 0; i--)
        if (lists[l].options[i].value == worklists.value) lists[l].remove(i);
    worklists.remove(worklists.selectedIndex);
  };
  window[ns + "allow"] = function (allowed) {
    var source = list(allowed ? names.available : names.allowed), target = list(allowed ? names.allowed : names.available);
    for (var i = source.options.length - 1; i >= 0; i--)
      if (source.options[i].selected) target.add(source.options[i]);
  };
  window[ns + "findUser"] = function () {
    var text = list(names.find).value.toLowerCase(), available = list(names.available);
    for (var i = 0; i < available.options.length; i++)
      available.options[i].selected = text != "" && available.options[i].text.toLowerCase().indexOf(text) >= 0;
  };
  form.onsubmit = function () {
    var lists = [names.worklists, names.allowed], fields = [names.groups, names.users];
    for (var i = 0; i < lists.length; i++) {
      var values = [], options = list(lists[i]).options;
      for (var j = 0; j < options.length; j++) values.push(options[j].value);
      list(fields[i]).value = values.join(":");
    }
  };
}
