/*
 * The date chooser that ChooseDateCellRenderer's calendar links open: calendarShow('document.<form>.<field>')
 * shows the month of the field's date (MM/DD/YYYY, else today's) below the field; a day puts its date in the
 * field and gives the field the focus, whose handler takes the new date.
 */
function calendarShow(path) {
  var names = path.split(".");
  var field = document.forms[names[1]].elements[names[2]];
  var box = document.getElementById("calendarBox");
  if (box == null) {
    box = document.body.appendChild(document.createElement("div"));
    box.id = "calendarBox";
    box.style.cssText = "position:absolute; background:#ffffff; border:1px solid #000000; padding:2px; z-index:10";
  }
  var place = field.getBoundingClientRect();
  box.style.left = (place.left + window.pageXOffset) + "px";
  box.style.top = (place.bottom + window.pageYOffset) + "px";
  var date = /^\d\d\/\d\d\/\d\d\d\d$/.test(field.value) ? new Date(field.value) : new Date();
  calendarMonth(box, field, date.getFullYear(), date.getMonth());
}

function calendarMonth(box, field, year, month) {
  var first = new Date(year, month, 1);
  year = first.getFullYear();
  month = first.getMonth();
  var days = new Date(year, month + 1, 0).getDate();
  var html = "<table><tr><td><a href='#' id='calendarPrevious'>&lt;</a></td><td colspan='5' align='center'>"
    + (month + 1) + "/" + year + "</td><td><a href='#' id='calendarNext'>&gt;</a></td></tr><tr>";
  for (var i = 0; i < first.getDay(); i++)
    html += "<td></td>";
  for (var day = 1; day <= days; day++) {
    html += "<td><a href='#' class='calendarDay'>" + day + "</a></td>";
    if ((first.getDay() + day) % 7 == 0)
      html += "</tr><tr>";
  }
  box.innerHTML = html + "</tr></table>";
  box.style.display = "block";
  document.getElementById("calendarPrevious").onclick = function () { calendarMonth(box, field, year, month - 1); return false; };
  document.getElementById("calendarNext").onclick = function () { calendarMonth(box, field, year, month + 1); return false; };
  var links = box.getElementsByTagName("a");
  for (var j = 0; j < links.length; j++)
    if (links[j].className == "calendarDay")
      links[j].onclick = function () {
        var chosen = new Date(year, month, this.innerHTML);
        field.value = ("0" + (chosen.getMonth() + 1)).slice(-2) + "/" + ("0" + chosen.getDate()).slice(-2) + "/" + chosen.getFullYear();
        box.style.display = "none";
        field.focus();
        return false;
      };
}
