// Sorting of the report table. Each body cell's id is its column's letter (the id of the
// header cell) followed by the row's rank when the table is sorted on that column, 0 first.

// the row's cell of the column, null if the table has no such column
function cell(row, column) {
  for (var i = 0; i < row.cells.length; i++) {
    if (row.cells[i].id.charAt(0) === column) {
      return row.cells[i];
    }
  }
  return null;
}

function rank(row, column) {
  return parseInt(cell(row, column).id.substring(1), 10);
}

function toggleSort(headerCell) {
  var column = headerCell.id;
  var reverse = headerCell.className.indexOf('down') >= 0;
  var headers = headerCell.parentNode.cells;
  for (var i = 0; i < headers.length; i++) {
    headers[i].className = 'sortable';
  }
  headerCell.className = (reverse ? 'up' : 'down') + ' sortable';

  var body = document.getElementById('coveragetable').tBodies[0];
  var rows = Array.prototype.slice.call(body.rows);
  rows.sort(function (r1, r2) {
    var d = rank(r1, column) - rank(r2, column);
    return reverse ? -d : d;
  });
  for (var j = 0; j < rows.length; j++) {
    body.appendChild(rows[j]);
  }
}
