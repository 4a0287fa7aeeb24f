// The report pages' one view: a table of the numbers their screen hands them, a title row and one
// row each, as [label, value, ...].
function showTable(head, rows) {
  var table = document.getElementById('report');
  table.innerHTML = '';
  var all = [head].concat(rows);
  for (var i = 0; i < all.length; i++) {
    var tr = table.insertRow(-1);
    for (var j = 0; j < all[i].length; j++) {
      var cell = document.createElement(i === 0 ? 'th' : 'td');
      cell.textContent = all[i][j];
      tr.appendChild(cell);
    }
  }
}

// The rows of a report by month: [month, count, money].
function monthRows(months) {
  var rows = [];
  for (var i = 0; i < months.length; i++) {
    rows.push([months[i].month, months[i].count, months[i].money]);
  }
  return rows;
}
